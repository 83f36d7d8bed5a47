// Plain stand-in for the old Google app indexing API, which cannot be had here.
package com.google.android.gms.appindexing;

public class Action {

    private Action() {
    }

    public static class Builder {
        public Builder(String actionType) {
        }

        public Builder setObject(Thing object) {
            return this;
        }

        public Builder setActionStatus(String actionStatus) {
            return this;
        }

        public Action build() {
            return new Action();
        }
    }
}
