package com.telrarex.flashlight.a;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler that holds its target through a weak reference to prevent memory leaks.
 * Messages arriving after the target has been collected are ignored.
 *
 * Usage:
 *      private static class MyHandler extends WeakReferenceHandler<MyActivity>
 *      {
 *          public MyHandler(MyActivity reference)
 *          {
 *              super(reference);
 *          }
 *
 *          @Override
 *          protected void dispatchMessage(MyActivity reference, Message msg)
 *          {
 *              // Handle the message here, using the reference to access the outer class
 *          }
 *      }
 *
 *      private final MyHandler _myHandler = new MyHandler(this);
 */
public abstract class WeakReferenceHandler<T> extends Handler
{
    /**
     * Only a weak reference is kept, so a message still queued cannot keep the target from being
     * collected.
     */
    private final WeakReference<T> context;

    public WeakReferenceHandler(T context)
    {
        this.context = new WeakReference<>(context);
    }

    @Override
    public void handleMessage(Message msg)
    {
        // Read the reference once so the target cannot be cleared between the null check and the
        // dispatch.
        final T innerContext = this.context.get();

        // A message for a collected target is dropped silently.
        if (innerContext != null)
            dispatchMessage(innerContext, msg);
    }

    /**
     * Handle the message here
     */
    protected abstract void dispatchMessage(T innerContext, Message msg);
}
