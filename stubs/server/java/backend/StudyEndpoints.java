/*
 * Part of the backend stand-in (see BackendServer): the studies tab (jobs T1-T4).
 */
package backend;

class StudyEndpoints {

    static void register(BackendServer server, final Store store) {
    }
}
