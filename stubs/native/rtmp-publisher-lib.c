/* Stand-in for the broadcast library's native RTMP publisher (librtmp-publisher-lib.so): the code only loads it by
 * name to learn that publishing is supported on this machine; the build compiles it with gcc for the machine it runs on. */
int rtmp_publisher_lib_present(void) { return 1; }
