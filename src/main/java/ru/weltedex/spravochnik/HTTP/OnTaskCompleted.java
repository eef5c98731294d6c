package ru.weltedex.spravochnik.HTTP;

// интерфейс, позволяющий возвращать данные после запроса к серверу
public interface OnTaskCompleted<T> {
    /**
     * onJsonEmpty is a third outcome, separate from success and failure.
     */
    void onSuccess(T result);
    void onFailure(Exception result);
    void onJsonEmpty();
}
