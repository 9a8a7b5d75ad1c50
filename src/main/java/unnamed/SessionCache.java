package unnamed;

import cn.com.dormetra.phonecall.Contact;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Devices reached by scanning their code, which may be controlled for a day (each entry's expiry
 * time). Kept per user in a file in the app cache directory, newest first, one entry per id.
 */
public final class SessionCache {
    private static final SessionCache instance = new SessionCache();

    private SessionCache() {
    }

    public static SessionCache getInstance() {
        return instance;
    }

    public static synchronized void put(CachedSession session) {
        List<CachedSession> sessions = loadSessions();
        for (Iterator<CachedSession> it = sessions.iterator(); it.hasNext(); ) {
            CachedSession c = it.next();
            if (c.getId() != null && c.getId().equals(session.getId())) {
                it.remove();
            }
        }
        sessions.add(0, session);
        save(sessions);
    }

    /**
     * The entries not yet expired; never null.
     */
    @SuppressWarnings("unchecked")
    public static synchronized List<CachedSession> loadSessions() {
        List<CachedSession> sessions = new ArrayList<>();
        File file = getFile();
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                sessions = (List<CachedSession>) in.readObject();
            } catch (Exception e) {
                Logger.errorThrowable(null, e);
            }
        }
        long now = System.currentTimeMillis();
        for (Iterator<CachedSession> it = sessions.iterator(); it.hasNext(); ) {
            if (it.next().getExpiryTime() < now) {
                it.remove();
            }
        }
        return sessions;
    }

    private static void save(List<CachedSession> sessions) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getFile()))) {
            out.writeObject(new ArrayList<>(sessions));
        } catch (Exception e) {
            Logger.errorThrowable(null, e);
        }
    }

    private static File getFile() {
        return new File(AppContext.getContext().getCacheDir(), Contact.self.getContactId() + ":TempDevices.dat");
    }
}
