package com.lanvebex.com.sys;

/**
 * This class is used by the utility class CATSysSignedCalls to store an exception.
 * <br><b>Role</b>: hold an exception object after the call of a method from the utility class CATSysSignedCalls.
 * <br>See <a href="CATSysSignedCalls.html">CATSysSignedCalls</a>
 * @see CATSysSignedCalls
 */
public class CATSysThrowableHolder {
    
    /**
     * Set inside a privileged action and read after it returns. Each call creates its own holder,
     * so a value never carries over between calls.
     */
    public Throwable _e;
}
