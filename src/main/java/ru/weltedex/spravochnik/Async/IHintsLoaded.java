/*
 * Listener for AHintsLoader: receives the filtered hints on completion, or a cancellation notice.
 */
package ru.weltedex.spravochnik.Async;

import java.util.List;

import ru.weltedex.spravochnik.Models.Thing;

public interface IHintsLoaded
{
    void onSuccess(List<Thing> things);
    void onCanceled();
}
