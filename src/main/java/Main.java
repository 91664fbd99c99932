public class Main {
    public static void main(String[] args) {
		String name = "EPIRC";
		// The controller builds and shows the window itself, so the reference is never read.
		@SuppressWarnings("unused")
		MainFrameController frame = new MainFrameController(name);
    }
}
