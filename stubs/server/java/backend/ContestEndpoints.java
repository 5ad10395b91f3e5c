/*
 * Part of the backend stand-in (see BackendServer): contests (jobs K1-K6).
 */
package backend;

class ContestEndpoints {

    static void register(BackendServer server, final Store store) {
    }
}
