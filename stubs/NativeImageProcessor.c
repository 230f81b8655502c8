/* Stand-in for the photofilters library's native "NativeImageProcessor", which no registry
 * serves for the JVM. CropImageActivity only loads it; the Java stand-ins filter in Java. */
int JNI_OnLoad(void *vm, void *reserved) {
    return 0x00010006; /* JNI_VERSION_1_6 */
}
