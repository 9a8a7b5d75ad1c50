/*
 * Forwards enterprise directory queries to AddressQueries and converts Gson responses into model
 * objects with the shared Defaults.gson. The converters differ on a JsonNull input. The
 * single-response and lawyer-directory getters return null, the org tree getter returns an empty
 * OrgTree, and the member list getter returns an empty list. addMemberIds records member user ids
 * in the shared IdHolder.ids collection.
 */
package unnamed;

import android.text.TextUtils;

import cn.com.dormetra.phonecall.IdHolder;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public final class EnterpriseApi {
   private static int typeFirst = 1;
   private static int typeSecond = 2;

   public static void sendRequest(RequestCallbacks.ParamListCallback callback) {
      AddressQueries.queryOwnContacts(callback);
   }

   public static void sendRequestWithCallback(String first, String second, String third, RequestCallbacks.ResultCallback callback) {
      AddressQueries.queryByType(first, second, third, callback);
   }

   public static void sendRequestWithTag(String first, String second, String third, String fourth, RequestCallbacks.ParamListCallback callback) {
      // Arguments are reordered: the third parameter is passed first and the first is passed
      // third, while the second and fourth keep their places.
      AddressQueries.searchAddress(third, second, first, fourth, callback);
   }

   /**
    * Returns null when the response is a JsonNull, is empty, or its first item is a JsonNull. Only item 0 is
    * converted; later items are ignored.
    */
   public static EnterpriseResp getEnterpriseResponse(JsonArray response) {
      EnterpriseResp result = null;
      if(!((Object)response instanceof JsonNull) && response.size() > 0) {
         JsonElement item = response.get(0);
         if(!(item instanceof JsonNull)) {
            result = Defaults.gson.fromJson(item, EnterpriseResp.class);
         }
      }

      return result;
   }

   /**
    * A JsonNull item yields an empty OrgTree, never null.
    */
   public static OrgTree getStatusResult(JsonElement item) {
      OrgTree result = new OrgTree();
      return !(item instanceof JsonNull) ? Defaults.gson.fromJson(item, OrgTree.class) : result;
   }

   /**
    * A JsonNull response yields an empty list instead of null.
    */
   public static List<MemberInfo> getEnterpriseMemberList(JsonArray response) {
      Logger.info(new Object[]{"getEnterpriseMemberList"});
      List list = new ArrayList<>();
      // The anonymous TypeToken captures the generic List<MemberInfo> type, which Gson needs to
      // build MemberInfo elements instead of generic maps.
      return !((Object)response instanceof JsonNull) ? (List)Defaults.gson.fromJson(response, new TypeToken<List<MemberInfo>>() {
      }.getType()) : list;
   }

   public static void addMemberIds(List<MemberInfo> members) {
      for(MemberInfo member : members) {
         // User ids are stored as Long, so a non-empty id that is not a decimal number throws
         // NumberFormatException. Empty ids and ids already present are skipped, which keeps one
         // entry per id.
         if(!TextUtils.isEmpty(member.getUserId()) && !IdHolder.ids.contains(Long.valueOf(member.getUserId()))) {
            IdHolder.ids.add(Long.valueOf(member.getUserId()));
         }
      }

   }

   /**
    * Returns null when the payload is a JsonNull.
    */
   public static LawyerDirectory getAdvisoryLayerList(JsonObject payload) {
      Logger.info(new Object[]{"getAdvisoryLayerList"});
      return !((Object)payload instanceof JsonNull) ? Defaults.gson.fromJson(payload, LawyerDirectory.class) : null;
   }
}
