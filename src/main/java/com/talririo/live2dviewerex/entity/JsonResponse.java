package com.talririo.live2dviewerex.entity;

/**
 * The workshop server's answer: result 1 is success, 100 asks for an app update.
 */
public class JsonResponse<T> {
    public int result;
    public T content;
}
