/*
 * Part of the backend stand-in (see BackendServer): events (jobs E1-E3).
 */
package backend;

class EventEndpoints {

    static void register(BackendServer server, final Store store) {
    }
}
