/*
 * Immutable outcome of an SDK call: a code where 0 means success, a message, and content that only
 * getSuccessResult sets.
 */
package com.welrador.zinny;

public class NZResult<T> {
    public static final int SUCCESS = 0;

    private final int code;
    private final String message;
    private final T content;

    private NZResult(int code, String message, T content) {
        this.code = code;
        this.message = message;
        this.content = content;
    }

    /**
     * Content is always null here; even code 0 counts as success but carries nothing.
     */
    public static <T> NZResult<T> getResult(int code, String message) {
        return new NZResult<T>(code, message, null);
    }

    /**
     * Re-types a result of any content type, copying its code and message and dropping its
     * content. For example, a failure with code 4004 passes on unchanged under a new type.
     */
    public static <T> NZResult<T> getResult(NZResult<?> result) {
        return getResult(result.code, result.message);
    }

    public static <T> NZResult<T> getSuccessResult(T content) {
        return new NZResult<T>(SUCCESS, "success", content);
    }

    public boolean isSuccess() {
        return code == SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getContent() {
        return content;
    }
}
