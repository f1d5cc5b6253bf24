/*
 * Stand-in for the native video decoder (libtutorial02). It decodes nothing: each renderFrame
 * paints the given Bitmap one solid colour through Bitmap.eraseColor (in live view its top left
 * quarter a lighter one through Bitmap.setPixels, so a mirrored picture can be told apart) and
 * takes about one frame time (33 ms). Only the natives that MainFreeView (live view) and
 * MainFileFreeView (playback) call are here.
 * Live view renders until naStop. Playback reports the end of the stream (renderFrame < 0) after
 * PLAYBACK_FRAMES frames, 10 s at the 30 fps of channel 0, so the player stops and closes.
 */
#include <jni.h>
#include <time.h>

#define VIDEO_WIDTH 640
#define VIDEO_HEIGHT 360
#define FRAME_COLOR ((jint) 0xFF203040)
#define MARK_COLOR ((jint) 0xFFC0D0E0)
#define PLAYBACK_FRAMES 300

static int playback_frame;

static jintArray video_res(JNIEnv *env)
{
    jint res[2] = { VIDEO_WIDTH, VIDEO_HEIGHT };
    jintArray array = (*env)->NewIntArray(env, 2);
    (*env)->SetIntArrayRegion(env, array, 0, 2, res);
    return array;
}

/* Paints one frame, with the lighter quarter if mark; <0 when there is no bitmap to paint. */
static jint render(JNIEnv *env, jobject bitmap, int mark)
{
    struct timespec frame_time = { 0, 33 * 1000 * 1000 };
    jclass cls;
    jint w, h, i;
    jintArray quarter;
    jint *pixels;

    if (bitmap == NULL)
        return -1;
    cls = (*env)->GetObjectClass(env, bitmap);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, cls, "eraseColor", "(I)V"), FRAME_COLOR);
    w = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getWidth", "()I")) / 4;
    h = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getHeight", "()I")) / 4;
    if (mark && w > 0 && h > 0) {
        quarter = (*env)->NewIntArray(env, w * h);
        pixels = (*env)->GetIntArrayElements(env, quarter, NULL);
        for (i = 0; i < w * h; i++)
            pixels[i] = MARK_COLOR;
        (*env)->ReleaseIntArrayElements(env, quarter, pixels, 0);
        (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V"),
                quarter, 0, w, 0, 0, w, h);
        (*env)->DeleteLocalRef(env, quarter);
    }
    (*env)->DeleteLocalRef(env, cls);
    nanosleep(&frame_time, NULL);
    return 0;
}

/* Live view */

JNIEXPORT jint JNICALL Java_com_cyveza_MainFreeView_naInit(JNIEnv *env, jclass cls,
        jstring a, jstring b, jstring c, jint d)
{
    return 0;
}

JNIEXPORT jintArray JNICALL Java_com_cyveza_MainFreeView_naGetVideoRes(JNIEnv *env, jclass cls)
{
    return video_res(env);
}

JNIEXPORT jint JNICALL Java_com_cyveza_MainFreeView_naSetup(JNIEnv *env, jclass cls, jint width, jint height)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_cyveza_MainFreeView_renderFrame(JNIEnv *env, jclass cls, jobject bitmap)
{
    return render(env, bitmap, 1);
}

JNIEXPORT void JNICALL Java_com_cyveza_MainFreeView_naStop(JNIEnv *env, jclass cls)
{
}

/* Playback */

JNIEXPORT jint JNICALL Java_com_cyveza_MainFileFreeView_naInit(JNIEnv *env, jclass cls,
        jstring a, jstring b, jstring c, jint d)
{
    playback_frame = 0;
    return 0;
}

JNIEXPORT jintArray JNICALL Java_com_cyveza_MainFileFreeView_naGetVideoRes(JNIEnv *env, jclass cls)
{
    return video_res(env);
}

JNIEXPORT jint JNICALL Java_com_cyveza_MainFileFreeView_naSetup(JNIEnv *env, jclass cls, jint width, jint height)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_cyveza_MainFileFreeView_renderFrame(JNIEnv *env, jclass cls, jobject bitmap)
{
    if (playback_frame >= PLAYBACK_FRAMES)
        return -1;
    playback_frame++;
    return render(env, bitmap, 0);
}

JNIEXPORT void JNICALL Java_com_cyveza_MainFileFreeView_naStop(JNIEnv *env, jclass cls)
{
}
