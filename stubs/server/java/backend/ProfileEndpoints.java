/*
 * Part of the backend stand-in (see BackendServer): my profile, children, classes and my things (jobs U1-U15).
 */
package backend;

class ProfileEndpoints {

    static void register(BackendServer server, final Store store) {
    }
}
