/*
 * Persists a list of CachedSession records (id, name, last use time, expiry time) as XML in the
 * app cache directory, in a file named after the current contact. getInstance sets the shared
 * fileName from Contact.self. It must therefore run before saveLastTimes or loadLastTimes, and
 * again after the contact changes, or those methods use a stale or null name. saveLastTimes writes
 * lastTimeBoxs/lastTimeBox elements, which loadLastTimes reads back with a pull parser.
 */
package unnamed;

import android.util.Xml;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.phonecall.Contact;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public final class DeviceLastTimeStore {
   private static DeviceLastTimeStore instance = null;
   /**
    * Static and rewritten on every getInstance call; both persistence methods read it directly.
    */
   private static String fileName;

   public static DeviceLastTimeStore getInstance() {
      if(instance == null) {
         instance = new DeviceLastTimeStore();
      }

      // Recomputed even when the instance already exists, so the file always follows the contact
      // current at the latest call.
      fileName = Contact.self.getContactId() + ":DevicesLastTime.xml";
      return instance;
   }

   public static void saveLastTimes(List<CachedSession> sessions) {
      XmlSerializer serializer = Xml.newSerializer();
      File file = new File(PhoneCallApplication.getInstance().getCacheDir().getAbsolutePath(), fileName);
      FileOutputStream outputStream = null;

      try {
         // The file is created before the empty check. For an empty or null list it is created
         // only to be deleted below, so no file remains either way.
         if(!file.exists()) {
            file.createNewFile();
         }

         // Only a non-empty list is serialized. Each session becomes a lastTimeBox with the id as
         // an attribute, and name, lastUseTime and expiryTime as child text; the times are written
         // as decimal longs.
         if(sessions != null && sessions.size() != 0) {
            FileOutputStream fileStream = new FileOutputStream(file);
            outputStream = fileStream;
            serializer.setOutput(fileStream, "utf-8");
            serializer.startDocument("utf-8", Boolean.valueOf(true));
            String namespace = (String)null;
            serializer.startTag(namespace, "lastTimeBoxs");
            Iterator<CachedSession> iterator = sessions.iterator();

            while(iterator.hasNext()) {
               CachedSession session = iterator.next();
               namespace = (String)null;
               serializer.startTag(namespace, "lastTimeBox");
               namespace = (String)null;
               serializer.attribute(namespace, "id", session.getId());
               namespace = (String)null;
               serializer.startTag(namespace, "name");
               serializer.text(session.getName());
               namespace = (String)null;
               serializer.endTag(namespace, "name");
               namespace = (String)null;
               serializer.startTag(namespace, "lastUseTime");
               serializer.text(String.valueOf(session.getLastUseTime()));
               namespace = (String)null;
               serializer.endTag(namespace, "lastUseTime");
               namespace = (String)null;
               serializer.startTag(namespace, "expiryTime");
               serializer.text(String.valueOf(session.getExpiryTime()));
               namespace = (String)null;
               serializer.endTag(namespace, "expiryTime");
               namespace = (String)null;
               serializer.endTag(namespace, "lastTimeBox");
            }

            namespace = (String)null;
            serializer.endTag(namespace, "lastTimeBoxs");
            serializer.endDocument();
            // Returning here still runs the finally block. That block closes the stream after
            // endDocument has flushed the XML.
            return;
         }

         file.delete();
      } catch (Exception e) {
         e.printStackTrace();
         return;
      } finally {
         if(outputStream != null) {
            try {
               outputStream.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }

      }

   }

   /**
    * Returns an empty list when the file is missing and null when reading or parsing fails, so
    * callers must handle both cases.
    */
   public static List<CachedSession> loadLastTimes() {
      List<CachedSession> sessions = new ArrayList<>();
      FileInputStream inputStream = null;

      try {
         File file = new File(PhoneCallApplication.getInstance().getCacheDir().getAbsolutePath(), fileName);
         if(!file.exists()) {
            return sessions;
         }

         inputStream = new FileInputStream(file);
         XmlPullParser parser = Xml.newPullParser();
         parser.setInput(inputStream, "utf-8");
         int eventType = parser.getEventType();
         CachedSession session = null;

         // 1 = END_DOCUMENT, 2 = START_TAG, 3 = END_TAG
         for(; eventType != 1; eventType = parser.next()) {
            switch(eventType) {
            case 2:
               // The root tag starts a fresh list. Each lastTimeBox start tag creates a session,
               // which is added to the list only at its end tag.
               if("lastTimeBoxs".equals(parser.getName())) {
                  sessions = new ArrayList<>();
                  break;
               }

               if("lastTimeBox".equals(parser.getName())) {
                  session = new CachedSession();
                  // The id is read as the first attribute, matching the single attribute that
                  // saveLastTimes writes.
                  session.setId(parser.getAttributeValue(0));
                  break;
               }

               if("name".equals(parser.getName())) {
                  session.setName(parser.nextText());
                  break;
               }

               if("lastUseTime".equals(parser.getName())) {
                  // nextText reads the element's text and moves to its end tag. A value that is
                  // not a long throws, and the whole load then returns null.
                  session.setLastUseTime(Long.valueOf(parser.nextText()).longValue());
                  break;
               }

               if("expiryTime".equals(parser.getName())) {
                  session.setExpiryTime(Long.valueOf(parser.nextText()).longValue());
               }
               break;
            case 3:
               if("lastTimeBox".equals(parser.getName())) {
                  sessions.add(session);
                  session = null;
               }
               break;
            default:
               break;
            }
         }

         return sessions;
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      } finally {
         if(inputStream != null) {
            try {
               inputStream.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
      }
   }
}
