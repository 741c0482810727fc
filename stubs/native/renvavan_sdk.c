/* Stand-in for the native terrain engine library libRenvavanSdk.so, which is a renderer and is
 * not rebuilt here. It defines only the two static entry points the Java code calls and hands
 * over to the Java stand-ins in stubs/java/com/renvavan/sdk/stub, so every other engine object
 * comes from Java and no other native method is reached. */
#include <jni.h>

JNIEXPORT jobject JNICALL
Java_com_renvavan_sdk_api_EngineHelperFactory_00024CppProxy_createEngineHelper(JNIEnv *env, jclass cls) {
    jclass c = (*env)->FindClass(env, "com/renvavan/sdk/stub/StubEngineHelper");
    if (c == NULL) return NULL; /* NoClassDefFoundError pending */
    jmethodID ctor = (*env)->GetMethodID(env, c, "<init>", "()V");
    if (ctor == NULL) return NULL;
    return (*env)->NewObject(env, c, ctor);
}

/* The stand-in's own version: 0.0.0, named "stand-in". */
JNIEXPORT jobject JNICALL
Java_com_renvavan_sdk_api_EngineHelper_00024CppProxy_getVersionInfo(JNIEnv *env, jclass cls) {
    jclass c = (*env)->FindClass(env, "com/renvavan/sdk/api/VersionInfo");
    if (c == NULL) return NULL;
    jmethodID ctor = (*env)->GetMethodID(env, c, "<init>",
        "(SSSLjava/lang/String;ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;B)V");
    if (ctor == NULL) return NULL;
    jstring none = (*env)->NewStringUTF(env, "");
    return (*env)->NewObject(env, c, ctor, (jshort)0, (jshort)0, (jshort)0,
        (*env)->NewStringUTF(env, "stand-in"), (jint)0, none, none, none, none, (jbyte)0);
}
