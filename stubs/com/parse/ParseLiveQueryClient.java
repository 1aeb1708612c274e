// Stand-in for Parse LiveQuery's client (com.parse.ParseLiveQueryClient), which no registry here
// serves; the Parse SDK itself is real. It opens no socket: subscribe() only hands back a
// subscription on which ParseService registers its callbacks, and disconnect() has nothing to close.
package com.parse;

public class ParseLiveQueryClient {

    public static class Factory {
        public static ParseLiveQueryClient getClient() {
            return new ParseLiveQueryClient();
        }
    }

    public <T extends ParseObject> SubscriptionHandling<T> subscribe(ParseQuery<T> query) {
        return new SubscriptionHandling<>();
    }

    public void disconnect() {
    }
}
