// Plain stand-in for the app's web backend: the endpoints for chat sessions, follows and sharing.
package backend;

class Social {

    /** The answer for the endpoint key (path + query keys), or null when it is not one of these. */
    static Object route(String key, Req r) {
        switch (key) {
            default: return null;
        }
    }
}
