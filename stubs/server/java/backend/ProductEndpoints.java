/*
 * Part of the backend stand-in (see BackendServer): schools, course products and ordering (jobs P1-P5, O1-O5).
 */
package backend;

class ProductEndpoints {

    static void register(BackendServer server, final Store store) {
    }
}
