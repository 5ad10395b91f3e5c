/*
 * Part of the backend stand-in (see BackendServer): reviews (jobs R1-R4).
 */
package backend;

class ReviewEndpoints {

    static void register(BackendServer server, final Store store) {
    }
}
