/*
 * CATSysNative_findreg_WINDOWS.exe: the registry helper bundled in the jar's /code/bin/.
 * CATSysSignedCalls.StartCNEXT (through initStartCNEXT) extracts and runs it on Windows.
 * Given a ProgID such as CATIA.Part, prints the default value of
 * HKEY_CLASSES_ROOT\<ProgID>\shell\open\command, the command that opens such a file,
 * and exits 0; exits 1 when the key or the value is missing.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <windows.h>

int main(int argc, char **argv)
{
	static const char suffix[] = "\\shell\\open\\command";
	char *subkey;
	char *value;
	HKEY key;
	DWORD type, size = 0;
	LONG rc;

	if (argc != 2)
		return 2;
	subkey = malloc(strlen(argv[1]) + sizeof(suffix));
	if (subkey == NULL)
		return 2;
	strcpy(subkey, argv[1]);
	strcat(subkey, suffix);
	if (RegOpenKeyExA(HKEY_CLASSES_ROOT, subkey, 0, KEY_QUERY_VALUE, &key) != ERROR_SUCCESS)
		return 1;
	rc = RegQueryValueExA(key, NULL, NULL, &type, NULL, &size);
	if (rc != ERROR_SUCCESS || (type != REG_SZ && type != REG_EXPAND_SZ)) {
		RegCloseKey(key);
		return 1;
	}
	value = calloc(size + 1, 1);
	if (value == NULL || RegQueryValueExA(key, NULL, NULL, &type, (LPBYTE) value, &size) != ERROR_SUCCESS) {
		RegCloseKey(key);
		return 1;
	}
	RegCloseKey(key);
	fputs(value, stdout);
	return 0;
}
