/*
 * Reads a Base64 string stored under a preference key, decodes it to bytes and deserializes one
 * object from them with Java serialization, casting it unchecked to the type the caller expects. A
 * missing key, an empty string, or any stream, I/O or class lookup error yields null, and the
 * exception's stack trace is printed.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;

public final class ObjectCodec
{
    /*从偏好设置中读取Base64编码的序列化对象*/
    @SuppressWarnings("unchecked")
    public static <T> T fromBase64(String name)
    {
        // Stays null unless readObject returns. Because the cast to T is erased, a wrong stored
        // type only surfaces as a ClassCastException where the caller assigns the result.
        T ret = null;

        if (PreferenceStore.hasKey(name))
        {
            String base64 = PreferenceStore.getString(name);
            if (!TextUtils.isEmpty(base64))
            {
                byte[] bytes = Base64.decode(base64, Base64.DEFAULT);

                ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
                ObjectInputStream ois = null;

                try
                {
                    ois = new ObjectInputStream(bis);
                    ret = (T)ois.readObject();
                }
                catch (StreamCorruptedException ex)
                {
                    ex.printStackTrace();
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
                catch (ClassNotFoundException ex)
                {
                    ex.printStackTrace();
                }
                finally
                {
                    try
                    {
                        bis.close();
                        // ois is still null if its constructor threw while reading the stream
                        // header, so only the byte stream is closed in that case.
                        if (ois != null)
                        {
                            ois.close();
                        }
                    }
                    catch (IOException ex)
                    {
                        ex.printStackTrace();
                        // 关闭流失败时返回null
                        return null;
                    }
                }
            }
        }

        return ret;
    }
}
