package stub.bookingservice;

/** The methods the app's start needs (the start part fills them in). */
final class StartMethods {

    private StartMethods() {
    }

    static void register() {
    }
}
