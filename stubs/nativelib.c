/*
 * Stand-in for the app's native converter "nativelib" (C/C++, the maker's renderer, not in this
 * repository). The real library turns a Visio drawing into HTML pages; this one reads a plain text
 * description of a drawing instead, UTF-8, one record a line, fields split by '|':
 *
 *   page|<name>|<id>|<width>|<height>|<measure unit>
 *   layer|<name>|<invisible 0/1>|<priority>|<no printing 0/1>
 *   shape|<shape id>|<data>
 *   picture|<metafile path, relative to the drawing's folder or absolute>
 *
 * Layer, shape and picture records belong to the page above them. It calls back into a.NativeLib
 * and a.VSDDataCollector through JNI as the real library does.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct
{
    int count;
    char *field[6];
} Record;

static volatile int g_canceled;

JNIEXPORT jstring JNICALL Java_a_NativeLib_cancelConversion(JNIEnv *env, jclass nativeLib)
{
    g_canceled = 1;
    return NULL;
}

static char *readFile(const char *path)
{
    FILE *file = fopen(path, "rb");
    if (file == NULL)
        return NULL;

    char *text = NULL;
    size_t size = 0, length = 0, read;
    do
    {
        size += 4096;
        text = realloc(text, size + 1);
        read = fread(text + length, 1, size - length, file);
        length += read;
    }
    while (read > 0);
    fclose(file);
    text[length] = 0;
    return text;
}

/* Splits the text into records; the last field of a record keeps any further '|'. */
static int parse(char *text, Record *records)
{
    int count = 0;
    for (char *line = strtok(text, "\r\n"); line != NULL; line = strtok(NULL, "\r\n"))
    {
        Record *record = &records[count++];
        int fields = strncmp(line, "page|", 5) == 0 ? 6 : strncmp(line, "layer|", 6) == 0 ? 5
                   : strncmp(line, "shape|", 6) == 0 ? 3 : 2;
        record->count = 1;
        record->field[0] = line;
        for (char *bar = strchr(line, '|'); bar != NULL && record->count < fields; bar = strchr(bar + 1, '|'))
        {
            *bar = 0;
            record->field[record->count++] = bar + 1;
        }
    }
    return count;
}

static int isRecord(const Record *record, const char *kind, int fields)
{
    return strcmp(record->field[0], kind) == 0 && record->count == fields;
}

static jbyteArray utf8(JNIEnv *env, const char *text)
{
    jsize length = (jsize) strlen(text);
    jbyteArray bytes = (*env)->NewByteArray(env, length);
    (*env)->SetByteArrayRegion(env, bytes, 0, length, (const jbyte *) text);
    return bytes;
}

static void writeToJavaLog(JNIEnv *env, jclass nativeLib, const char *drawing, jboolean extended)
{
    jmethodID unicodePath = (*env)->GetStaticMethodID(env, nativeLib, "getUnicodeDataDirectoryPath", "()Ljava/lang/String;");
    jstring path = (*env)->CallStaticObjectMethod(env, nativeLib, unicodePath);
    const char *unicode = (*env)->GetStringUTFChars(env, path, NULL);

    char line[8192];
    snprintf(line, sizeof line, "convertVSDtoHTML %s extended=%d unicode data in %s", drawing, extended, unicode);
    (*env)->ReleaseStringUTFChars(env, path, unicode);

    jmethodID log = (*env)->GetStaticMethodID(env, nativeLib, "writeToJavaLog", "(Ljava/lang/String;)V");
    (*env)->CallStaticVoidMethod(env, nativeLib, log, (*env)->NewStringUTF(env, line));
}

/* Converts the pictures of each page and writes destDir/page<n>.html. Returns 0 when canceled. */
static int convertPages(JNIEnv *env, jclass nativeLib, jclass collector, const char *drawing, jstring destDir,
                        const char *dest, Record *records, int count, int pageCount)
{
    jmethodID convertPicture = (*env)->GetStaticMethodID(env, nativeLib, "convertEMFtoPicture", "(Ljava/lang/String;Ljava/lang/String;FF)Ljava/lang/String;");
    jmethodID progress = (*env)->GetStaticMethodID(env, collector, "notifyConversionProgress", "(ID)V");
    const char *slash = strrchr(drawing, '/');
    int folderLength = slash == NULL ? 0 : (int) (slash - drawing) + 1;

    int page = -1;
    float width = 0, height = 0;
    FILE *html = NULL;
    for (int i = 0; i <= count; ++i)
    {
        if (i == count || isRecord(&records[i], "page", 6))
        {
            if (html != NULL)
            {
                fputs("</body></html>\n", html);
                fclose(html);
                (*env)->CallStaticVoidMethod(env, collector, progress, page, 100.0 * (page + 1) / pageCount);
                if (g_canceled)
                    return 0;
            }
            if (i == count)
                break;

            char path[4096];
            snprintf(path, sizeof path, "%s/page%d.html", dest, ++page);
            html = fopen(path, "w");
            if (html == NULL)
                return 1;
            fprintf(html, "<html><body>\n<h1>%s</h1>\n", records[i].field[1]);
            width = (float) atof(records[i].field[3]);
            height = (float) atof(records[i].field[4]);
        }
        else if (html != NULL && isRecord(&records[i], "picture", 2))
        {
            char metafile[4096];
            const char *name = records[i].field[1];
            snprintf(metafile, sizeof metafile, "%.*s%s", name[0] == '/' ? 0 : folderLength, drawing, name);

            jstring file = (*env)->NewStringUTF(env, metafile);
            jstring picture = (*env)->CallStaticObjectMethod(env, nativeLib, convertPicture, destDir, file, width, height);
            const char *image = picture == NULL ? "" : (*env)->GetStringUTFChars(env, picture, NULL);
            if (image[0] != 0)
                fprintf(html, "<img src=\"%s\">\n", image);
            if (picture != NULL)
            {
                (*env)->ReleaseStringUTFChars(env, picture, image);
                (*env)->DeleteLocalRef(env, picture);
            }
            (*env)->DeleteLocalRef(env, file);
        }
    }
    return 1;
}

/* Reports the document: its pages, their layers and shape data. */
static void reportDocument(JNIEnv *env, jclass collector, Record *records, int count, int pageCount)
{
    jmethodID create = (*env)->GetStaticMethodID(env, collector, "createEmptyDocumentData", "(I)V");
    jmethodID addPage = (*env)->GetStaticMethodID(env, collector, "addPage", "(I[B[BDDI)V");
    jmethodID addLayer = (*env)->GetStaticMethodID(env, collector, "addLayer", "(I[BZIZ)V");
    jmethodID addShapeData = (*env)->GetStaticMethodID(env, collector, "addShapeData", "(IJ[B)V");

    (*env)->CallStaticVoidMethod(env, collector, create, pageCount);
    int page = -1;
    for (int i = 0; i < count; ++i)
    {
        char **field = records[i].field;
        jbyteArray name = NULL, id = NULL;
        if (isRecord(&records[i], "page", 6))
        {
            name = utf8(env, field[1]);
            id = utf8(env, field[2]);
            (*env)->CallStaticVoidMethod(env, collector, addPage, ++page, name, id, atof(field[3]), atof(field[4]), atoi(field[5]));
        }
        else if (page >= 0 && isRecord(&records[i], "layer", 5))
        {
            name = utf8(env, field[1]);
            (*env)->CallStaticVoidMethod(env, collector, addLayer, page, name, (jboolean) atoi(field[2]), atoi(field[3]), (jboolean) atoi(field[4]));
        }
        else if (page >= 0 && isRecord(&records[i], "shape", 3))
        {
            name = utf8(env, field[2]);
            (*env)->CallStaticVoidMethod(env, collector, addShapeData, page, (jlong) atoll(field[1]), name);
        }
        if (name != NULL)
            (*env)->DeleteLocalRef(env, name);
        if (id != NULL)
            (*env)->DeleteLocalRef(env, id);
    }
}

JNIEXPORT jstring JNICALL Java_a_NativeLib_convertVSDtoHTML(JNIEnv *env, jclass nativeLib, jstring pathToFile,
                                                            jstring pathToDestDir, jboolean determineExtendedPageSize)
{
    g_canceled = 0;
    jclass collector = (*env)->FindClass(env, "a/VSDDataCollector");
    const char *drawing = (*env)->GetStringUTFChars(env, pathToFile, NULL);
    const char *dest = (*env)->GetStringUTFChars(env, pathToDestDir, NULL);
    writeToJavaLog(env, nativeLib, drawing, determineExtendedPageSize);

    char *text = readFile(drawing);
    if (text != NULL)
    {
        Record *records = malloc(sizeof(Record) * (strlen(text) / 2 + 1));
        int count = parse(text, records);
        int pageCount = 0;
        for (int i = 0; i < count; ++i)
            pageCount += isRecord(&records[i], "page", 6);

        if (pageCount > 0 && convertPages(env, nativeLib, collector, drawing, pathToDestDir, dest, records, count, pageCount))
            reportDocument(env, collector, records, count, pageCount);
        free(records);
        free(text);
    }
    (*env)->ReleaseStringUTFChars(env, pathToFile, drawing);
    (*env)->ReleaseStringUTFChars(env, pathToDestDir, dest);
    return NULL;
}
