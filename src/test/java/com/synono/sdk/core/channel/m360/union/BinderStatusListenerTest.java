/*
 * Checks that a call made through StatusListenerProxy wrapped around a StatusListenerStub reaches
 * the stub's methods. Both transactions, onBinderStatus and onError, arrive in call order, and the
 * callback passed to onBinderStatus comes through as the same object.
 */
package com.synono.sdk.core.channel.m360.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BinderStatusListenerTest {
    @Test
    public void answersBothTransactions() throws Exception {
        final List<Object> calls = new ArrayList<>();
        BinderStatusListener.StatusListenerStub listener = new BinderStatusListener.StatusListenerStub() {
            public void onBinderStatus(IdentifierCallback identifierCallback) {
                calls.add(identifierCallback);
            }

            public void onError() {
                calls.add("error");
            }
        };
        // An empty stub is enough because only its identity is checked.
        IdentifierCallback callback = new IdentifierCallback.Stub() {
        };
        // the caller's side: a proxy over the listener's binder
        BinderStatusListener remote = new BinderStatusListener.StatusListenerStub.StatusListenerProxy(listener);

        remote.onBinderStatus(callback);
        remote.onError();

        assertEquals(2, calls.size());
        // The proxy sits over a local binder, so the callback arrives as the same instance that
        // was passed in.
        assertSame(callback, calls.get(0));
        assertEquals("error", calls.get(1));
    }
}
