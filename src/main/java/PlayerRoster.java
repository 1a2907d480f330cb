/*
 * Keeps the per-actor name, state and skill arrays for a room, filled from a server reply and then
 * changed by numbered events. The constructor reads a flat string list in which every four entries
 * are actor number, name, state and skill. setPlayer grows the arrays when an actor number goes
 * past their end. handleEvent sets state codes 1..3 for events 0..2, adds a player on event 5 and
 * changes the shared NetClient poll settings on event 53. The send methods queue requests carrying
 * the router's URL and session key onto NetClient.outbox instead of sending them directly.
 */
import java.util.Hashtable;

// Список гравців кімнати: події входу та готовності гравців,
// оновлення параметрів опитування.

public final class PlayerRoster {
	// Ім’я поточного гравця
	public String username;
	private RouterClient router;

	// Загальна кількість гравців
	public int count;
	// Масиви імен, станів та рівнів гравців (індекс — за номером актора)
	public String[] names;
	public int[] states;
	public int[] skills;

	public static final Integer defaultLimit = new Integer(15);

	// Зчитати список гравців із відповіді сервера.
	public PlayerRoster(ServerRequest reply, RouterClient router) {
		this.username = (String) reply.get(NetClient.USERNAME_KEY);
		this.router = router;
		
		final int skill = (Integer) reply.get(NetClient.SKILL_KEY);
		count = (Integer) reply.get(NetClient.COUNT_KEY);
		// The arrays are sized count + 1, so actor numbers 0..count fit without growing.
		names = new String[count + 1];
		states = new int[count + 1];
		skills = new int[count + 1];

		// Ліміт
		final int limit = (Integer) reply.get(NetClient.LIMIT_KEY);

		String[] list = (String[]) reply.get(NetClient.NAMES_KEY);

		// Розбір списку учасників: по чотири значення на гравця
		for (int p = 0; p < list.length; p += 4) {
			// The list length must be a multiple of four, or list[p + 1..p + 3] runs past the end.
			// A non-numeric number field makes Integer.valueOf throw NumberFormatException.
			setPlayer(Integer.valueOf(list[p]).intValue(), list[p + 1], Integer.valueOf(list[p + 2]).intValue(), Integer.valueOf(list[p + 3]).intValue());
		}
		// Застосовуємо частоту опитування
		NetClient.currentPollFreq = NetClient.pollFreq;
	}

	// Додати або оновити гравця, розширюючи масиви за потреби
	public final void setPlayer(int index, String name, int state, int skill) {
		// Negative actor numbers are ignored.
		if (index < 0) {
			return;
		}
		// The arrays grow to exactly index + 1 and keep their old entries. For example, length 5
		// and index 7 give length 8, with slots 5 and 6 left null and 0.
		if (index >= names.length) {
			String[] newNames = new String[index + 1];
			System.arraycopy(names, 0, newNames, 0, names.length);
			names = newNames;
			int[] newStates = new int[index + 1];
			System.arraycopy(states, 0, newStates, 0, states.length);
			states = newStates;
			int[] newSkills = new int[index + 1];
			System.arraycopy(skills, 0, newSkills, 0, skills.length);
			skills = newSkills;
		}
		names[index] = name;
		states[index] = state;
		skills[index] = skill;
	}

	// Обробка подій за кодом команди
	public final void handleEvent(int command, Hashtable message) {
		int index;

		switch (command) {
			case 0: {
				index = (Integer) message.get("ActorNr");
				// For state events an out-of-range actor number is ignored, unlike event 5, which
				// grows the arrays.
				if (index >= 0 && index < states.length) {
					states[index] = 1;
				}
				break;
			}
			case 1: {
				index = (Integer) message.get("ActorNr");
				if (index >= 0 && index < states.length) {
					states[index] = 2;
				}
				break;
			}
			case 2: {
				index = (Integer) message.get("ActorNr");
				if (index >= 0 && index < states.length) {
					states[index] = 3;
				}
				break;
			}
			case 3:
				break;
			case 4:
				break;
			case 5: {
				// A player added by this event always starts with state 1.
				setPlayer(((Integer) message.get("ActorNr")).intValue(), (String) message.get("Username"), 1, ((Integer) message.get("Skill")).intValue());

				break;
			}
			case 53: {
				// A negative value leaves that poll setting unchanged. Unlike the constructor,
				// this does not copy pollFreq into currentPollFreq.
				int freq = (Integer) message.get("PollFreq");
				if (freq >= 0) {
					NetClient.pollFreq = freq;
				}
				int pollidle = (Integer) message.get("PollIdle");
				if (pollidle >= 0) {
					NetClient.pollIdle = pollidle;
				}
				int pollmult = (Integer) message.get("PollMult");
				if (pollmult >= 0) {
					NetClient.pollMult = pollmult;
				}
				break;
			}
		}
	}

	// Відправити серверу повідомлення про готовність
	public final void sendReady() {
		// Request codes: 30 for ready, 31 for unready, 21 for updates. Each is only queued on
		// outbox here.
		ServerRequest req = new ServerRequest(router.routerUrl, router.sessionKey, (byte) 30);
		req.put(NetClient.USERNAME_KEY, username);
		NetClient.outbox.addElement(req);
	}

	public final void sendUnready() {
		ServerRequest req = new ServerRequest(router.routerUrl, router.sessionKey, (byte) 31);
		req.put(NetClient.USERNAME_KEY, username);
		NetClient.outbox.addElement(req);
	}

	public final void sendUpdate(Hashtable values) {
		ServerRequest req = new ServerRequest(router.routerUrl, router.sessionKey, (byte) 21);
		req.put(NetClient.USERNAME_KEY, username);
		req.put(NetClient.UPDATE_KEY, values);
		NetClient.outbox.addElement(req);
	}
}
