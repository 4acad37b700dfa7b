/*
 * CATSysNative_getenv_WINDOWS.exe: the getenv helper bundled in the jar's /code/bin/.
 * CATSysSignedCalls.getenv (and through it getOSType) extracts and runs it on Windows.
 * Prints the value of the environment variable named by its one argument, no newline added,
 * and exits 0; exits 1 when that variable is not set.
 */
#include <stdio.h>
#include <stdlib.h>

int main(int argc, char **argv)
{
	const char *value;

	if (argc != 2)
		return 2;
	value = getenv(argv[1]);
	if (value == NULL)
		return 1;
	fputs(value, stdout);
	return 0;
}
