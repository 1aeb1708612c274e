// Stand-in for Parse LiveQuery's subscription (com.parse.SubscriptionHandling), which no registry
// here serves. It accepts the callbacks; with no live-query server, no event ever arrives.
package com.parse;

public class SubscriptionHandling<T extends ParseObject> {

    public enum Event {
        CREATE
    }

    public interface HandleEventCallback<T extends ParseObject> {
        void onEvent(ParseQuery<T> query, T object);
    }

    public SubscriptionHandling<T> handleEvent(Event event, HandleEventCallback<T> callback) {
        return this;
    }
}
