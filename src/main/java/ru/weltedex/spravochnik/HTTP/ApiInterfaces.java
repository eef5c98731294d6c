/*
 * Holds two listener interfaces for API results: one for lists, which adds an already-updated
 * signal, and one for single items, each with a failure callback.
 */
package ru.weltedex.spravochnik.HTTP;

import java.util.List;

public class ApiInterfaces
{
    public interface IApiListResponce<T>
    {
        void onResponce(List<T> things);
        void onAlreadyUpdate();
        void onFailConnect();
    }

    public interface IApiContentResponce<T>
    {
        void onResponce(T content);
        void onFailConnect();
    }
}
