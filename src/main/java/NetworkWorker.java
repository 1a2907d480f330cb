import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

// -----------------------------------------------------------
// Фоновий потік для асинхронного мережевого обміну
// Відправляє та отримує серверні запити поза ігровим циклом
// -----------------------------------------------------------

public final class NetworkWorker implements Runnable {
	// Пауза: нові запити не обробляються
	public static boolean paused = false;
	// Поточний запит на відправку
	private volatile ServerRequest pendingMessage = null;
	// Мережевий клієнт-власник
	private NetClient owner = null;
	// Прапорець зупинки потоку
	public volatile boolean stopped = false;
	// Прапорець запиту на відключення
	public volatile boolean closeRequested = false;
	// Чи зараз виконується мережева операція
	public boolean busy = false;
	// Примусова відправка, навіть якщо на паузі
	public boolean forceSend = false;
	// Результат останньої операції
	public int lastResult = -1;

	public static DataOutputStream outputStream;
	public static volatile int activeThreads = 0;

	public NetworkWorker(NetClient owner) {
		new Hashtable();
		new Vector();
		this.owner = owner;
		closeRequested = false;

		new Thread(this).start();
	}

	public final void setMessage(ServerRequest request) {
		// Clears stopped so a running loop keeps going; it does not restart a run that has already
		// returned.
		stopped = false;
		pendingMessage = request;
	}
	
	public final void requestShutdown () {
		closeRequested = true;
	}

	public final void requestStop() {
		stopped = true;
	}

	public final void run() {
		// Цикл: беремо поточний запит та відправляємо
		activeThreads++;
		while (!stopped) {
			// paused is shared by all workers; forceSend lets this one send anyway.
			if ((pendingMessage != null) && (!paused || forceSend) && !busy) {
				busy = true;
				// The request is taken and the slot cleared before sending, so a setMessage that
				// arrives during the send is kept for the next pass.
				ServerRequest message = pendingMessage;
				pendingMessage = null;
				lastResult = message.send();

				// The response is not handled if the worker was stopped during the send or send
				// returned 42.
				if (!stopped && (lastResult != 42)) {
					NetClient.handleResponse(message);
				}
				lastResult = -1;
				busy = false;
			}
			// Shutdown takes effect only after the current request has finished.
			if (closeRequested) { // Відключення
				stopped = true;
			}
		}
		activeThreads--;
	}

	static {
		new ServerRequest("", null, (byte) 100);
	}

	public static int sentCount = 0;

	private static byte[] string = {0, 1, 0, 0, 0, 15, 0};
	private static byte[] string2 = {69, 71, 78, 0, 1, 0, 0, 1, 2, 0, 0, 0, 0, 1, 1};

}
