/*
 * Engine stand-in: the native engine library (libequationengine) that
 * com.zensatro.myscript.internal.engine.Library loads. The real recognition engine cannot be had
 * here; this file implements each native method of Library by handing the same arguments to the
 * Java stand-in engine, class standin.engine.Native (stubs/engine/java). Only the direct buffer
 * and string helpers are done here, with the JNI functions that do that work.
 */
#include <jni.h>
#include <stdint.h>

static JavaVM *vm;
static jclass native;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *jvm, void *reserved)
{
	JNIEnv *env;
	jclass c;
	vm = jvm;
	if ((*jvm)->GetEnv(jvm, (void **)&env, JNI_VERSION_1_6) != JNI_OK)
		return JNI_ERR;
	c = (*env)->FindClass(env, "standin/engine/Native");
	if (c == NULL)
		return JNI_ERR;
	native = (jclass)(*env)->NewGlobalRef(env, c);
	return JNI_VERSION_1_6;
}

static jmethodID method(JNIEnv *env, const char *name, const char *signature)
{
	return (*env)->GetStaticMethodID(env, native, name, signature);
}

#define LIBRARY(name) Java_com_zensatro_myscript_internal_engine_Library_##name

JNIEXPORT jint JNICALL LIBRARY(voGetPointerSize)(JNIEnv *env, jclass c)
{
	return (jint)sizeof(void *);
}

JNIEXPORT jlong JNICALL LIBRARY(voCreateEngine)(JNIEnv *env, jclass c)
{
	return (*env)->CallStaticLongMethod(env, native, method(env, "voCreateEngine", "()J"));
}

JNIEXPORT jboolean JNICALL LIBRARY(voDestroyEngine)(JNIEnv *env, jclass c, jlong engine)
{
	return (*env)->CallStaticBooleanMethod(env, native, method(env, "voDestroyEngine", "(J)Z"), engine);
}

JNIEXPORT jlong JNICALL LIBRARY(voCreateObject)(JNIEnv *env, jclass c, jlong engine, jint type, jlong initializer)
{
	return (*env)->CallStaticLongMethod(env, native, method(env, "voCreateObject", "(JIJ)J"), engine, type, initializer);
}

JNIEXPORT jlong JNICALL LIBRARY(voLoadObject)(JNIEnv *env, jclass c, jlong engine, jstring fileName)
{
	return (*env)->CallStaticLongMethod(env, native, method(env, "voLoadObject", "(JLjava/lang/String;)J"), engine, fileName);
}

JNIEXPORT jlong JNICALL LIBRARY(voAcquireObject)(JNIEnv *env, jclass c, jlong engine, jlong reference)
{
	return (*env)->CallStaticLongMethod(env, native, method(env, "voAcquireObject", "(JJ)J"), engine, reference);
}

JNIEXPORT jboolean JNICALL LIBRARY(voReleaseObject)(JNIEnv *env, jclass c, jlong engine, jlong reference)
{
	return (*env)->CallStaticBooleanMethod(env, native, method(env, "voReleaseObject", "(JJ)Z"), engine, reference);
}

JNIEXPORT jint JNICALL LIBRARY(voGetType)(JNIEnv *env, jclass c, jlong engine, jlong reference)
{
	return (*env)->CallStaticIntMethod(env, native, method(env, "voGetType", "(JJ)I"), engine, reference);
}

JNIEXPORT jboolean JNICALL LIBRARY(voIsCompatible)(JNIEnv *env, jclass c, jlong engine, jint type, jint baseType)
{
	return (*env)->CallStaticBooleanMethod(env, native, method(env, "voIsCompatible", "(JII)Z"), engine, type, baseType);
}

JNIEXPORT jlong JNICALL LIBRARY(voGetInterface)(JNIEnv *env, jclass c, jlong engine, jlong reference, jint iface)
{
	return (*env)->CallStaticLongMethod(env, native, method(env, "voGetInterface", "(JJI)J"), engine, reference, iface);
}

JNIEXPORT jboolean JNICALL LIBRARY(voGetProperty)(JNIEnv *env, jclass c, jlong engine, jlong reference, jint property, jlong value)
{
	return (*env)->CallStaticBooleanMethod(env, native, method(env, "voGetProperty", "(JJIJ)Z"), engine, reference, property, value);
}

JNIEXPORT jboolean JNICALL LIBRARY(voSetProperty)(JNIEnv *env, jclass c, jlong engine, jlong reference, jint property, jlong value)
{
	return (*env)->CallStaticBooleanMethod(env, native, method(env, "voSetProperty", "(JJIJ)Z"), engine, reference, property, value);
}

JNIEXPORT jboolean JNICALL LIBRARY(voGetTypeProperty)(JNIEnv *env, jclass c, jlong engine, jint type, jint property, jlong value)
{
	return (*env)->CallStaticBooleanMethod(env, native, method(env, "voGetTypeProperty", "(JIIJ)Z"), engine, type, property, value);
}

JNIEXPORT jboolean JNICALL LIBRARY(voSetTypeProperty)(JNIEnv *env, jclass c, jlong engine, jint type, jint property, jlong value)
{
	return (*env)->CallStaticBooleanMethod(env, native, method(env, "voSetTypeProperty", "(JIIJ)Z"), engine, type, property, value);
}

JNIEXPORT jint JNICALL LIBRARY(voGetError)(JNIEnv *env, jclass c, jlong engine)
{
	return (*env)->CallStaticIntMethod(env, native, method(env, "voGetError", "(J)I"), engine);
}

JNIEXPORT jstring JNICALL LIBRARY(voGetErrorMessage)(JNIEnv *env, jclass c, jlong engine)
{
	return (jstring)(*env)->CallStaticObjectMethod(env, native, method(env, "voGetErrorMessage", "(J)Ljava/lang/String;"), engine);
}

#define INVOKE_SIGNATURE "(JJILcom/zensatro/myscript/internal/engine/ParameterList;)"

JNIEXPORT jboolean JNICALL LIBRARY(invokeBooleanInterfaceFunction)(JNIEnv *env, jclass c, jlong engine, jlong iface, jint function, jobject parameters)
{
	return (*env)->CallStaticBooleanMethod(env, native, method(env, "invokeBooleanInterfaceFunction", INVOKE_SIGNATURE "Z"), engine, iface, function, parameters);
}

JNIEXPORT jint JNICALL LIBRARY(invokeIntInterfaceFunction)(JNIEnv *env, jclass c, jlong engine, jlong iface, jint function, jobject parameters)
{
	return (*env)->CallStaticIntMethod(env, native, method(env, "invokeIntInterfaceFunction", INVOKE_SIGNATURE "I"), engine, iface, function, parameters);
}

JNIEXPORT jfloat JNICALL LIBRARY(invokeFloatInterfaceFunction)(JNIEnv *env, jclass c, jlong engine, jlong iface, jint function, jobject parameters)
{
	return (*env)->CallStaticFloatMethod(env, native, method(env, "invokeFloatInterfaceFunction", INVOKE_SIGNATURE "F"), engine, iface, function, parameters);
}

JNIEXPORT jlong JNICALL LIBRARY(invokePointerInterfaceFunction)(JNIEnv *env, jclass c, jlong engine, jlong iface, jint function, jobject parameters)
{
	return (*env)->CallStaticLongMethod(env, native, method(env, "invokePointerInterfaceFunction", INVOKE_SIGNATURE "J"), engine, iface, function, parameters);
}

JNIEXPORT void JNICALL LIBRARY(invokeNativeFunction)(JNIEnv *env, jclass c, jlong address, jint firstParameterToPass, jobject callInterface)
{
	(*env)->CallStaticVoidMethod(env, native, method(env, "invokeNativeFunction", "(JILcom/zensatro/myscript/internal/engine/NativeFunctionCallInterface;)V"), address, firstParameterToPass, callInterface);
}

JNIEXPORT jlong JNICALL LIBRARY(initializeCallbackStub)(JNIEnv *env, jclass c, jobject callback)
{
	return (*env)->CallStaticLongMethod(env, native, method(env, "initializeCallbackStub", "(Lcom/zensatro/myscript/internal/engine/NativeCallback;)J"), callback);
}

JNIEXPORT void JNICALL LIBRARY(destroyCallbackStub)(JNIEnv *env, jclass c, jobject callback)
{
	(*env)->CallStaticVoidMethod(env, native, method(env, "destroyCallbackStub", "(Lcom/zensatro/myscript/internal/engine/NativeCallback;)V"), callback);
}

JNIEXPORT jlong JNICALL LIBRARY(voGetDirectBufferAddress)(JNIEnv *env, jclass c, jobject buffer)
{
	return (jlong)(intptr_t)(*env)->GetDirectBufferAddress(env, buffer);
}

JNIEXPORT jobject JNICALL LIBRARY(voNewDirectByteBuffer)(JNIEnv *env, jclass c, jlong address, jint size)
{
	return (*env)->NewDirectByteBuffer(env, (void *)(intptr_t)address, size);
}

JNIEXPORT jstring JNICALL LIBRARY(voNewStringUTF)(JNIEnv *env, jclass c, jlong address)
{
	return (*env)->NewStringUTF(env, (const char *)(intptr_t)address);
}
