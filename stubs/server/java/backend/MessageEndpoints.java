/*
 * Part of the backend stand-in (see BackendServer): school notices and chat (jobs M1, M2, C1-C3).
 */
package backend;

class MessageEndpoints {

    static void register(BackendServer server, final Store store) {
    }
}
