/*
 * Part of the backend stand-in (see BackendServer): settings (jobs X1-X3).
 */
package backend;

class SettingEndpoints {

    static void register(BackendServer server, final Store store) {
    }
}
