/*
 * Stand-in for the operate SDK's native library m4399OperateSDKNative (loaded by
 * OperateInitializer). It implements the one native method the Java code declares,
 * TaskMerge.applyPatch, by handing the work on to the xdelta3 program:
 *   xdelta3 -d -f -s <source apk> <patch> <merged apk>
 * Returns 0 when xdelta3 succeeded, its exit status otherwise (-1 when it could not run).
 */
#include <jni.h>
#include <sys/types.h>
#include <sys/wait.h>
#include <unistd.h>

JNIEXPORT jint JNICALL
Java_cn_m4399_operate_upgrade_TaskMerge_applyPatch(JNIEnv *env, jclass cls, jstring patch,
                                                   jstring source, jstring merged) {
    (void) cls;
    if (patch == NULL || source == NULL || merged == NULL) {
        return -1;
    }
    const char *p = (*env)->GetStringUTFChars(env, patch, NULL);
    const char *s = (*env)->GetStringUTFChars(env, source, NULL);
    const char *m = (*env)->GetStringUTFChars(env, merged, NULL);
    int result = -1;
    pid_t pid = fork();
    if (pid == 0) {
        execlp("xdelta3", "xdelta3", "-d", "-f", "-s", s, p, m, (char *) NULL);
        _exit(127);
    } else if (pid > 0) {
        int status = 0;
        if (waitpid(pid, &status, 0) == pid && WIFEXITED(status)) {
            result = WEXITSTATUS(status);
        }
    }
    (*env)->ReleaseStringUTFChars(env, patch, p);
    (*env)->ReleaseStringUTFChars(env, source, s);
    (*env)->ReleaseStringUTFChars(env, merged, m);
    return result;
}
