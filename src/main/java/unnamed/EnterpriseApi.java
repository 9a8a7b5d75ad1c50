package unnamed;

import android.text.TextUtils;

import cn.com.dormetra.phonecall.IdHolder;

import java.util.ArrayList;
import java.util.List;

public final class EnterpriseApi {
   private static int typeFirst = 1;
   private static int typeSecond = 2;

   public static void sendRequest(RequestCallbacks.ListCallback callback) {
      AddressQueries.queryOwnContacts(callback);
   }

   public static void sendRequestWithCallback(String first, String second, String third, RequestCallbacks.QueryCallback callback) {
      AddressQueries.queryByType(first, second, third, callback);
   }

   public static void sendRequestWithTag(String first, String second, String third, String fourth, RequestCallbacks.ListCallback callback) {
      AddressQueries.searchAddress(first, second, third, fourth, callback);
   }

   /**
    * Returns null when the response is an fh, is empty, or its first item is an fh. Only item 0 is
    * converted; later items are ignored.
    */
   public static EnterpriseResp getEnterpriseResponse(fd response) {
      EnterpriseResp result = null;
      if(!((Object)response instanceof fh) && response.a() > 0) {
         ff item = response.a(0);
         if(!(item instanceof fh)) {
            result = Defaults.client.a(item, EnterpriseResp.class);
         }
      }

      return result;
   }

   /**
    * An fh item yields an empty OrgTree, never null.
    */
   public static OrgTree getStatusResult(ff item) {
      OrgTree result = new OrgTree();
      return !(item instanceof fh) ? Defaults.client.a(item, OrgTree.class) : result;
   }

   /**
    * An fh response yields an empty list instead of null.
    */
   public static List<MemberInfo> getEnterpriseMemberList(fd response) {
      Logger.info(new Object[]{"getEnterpriseMemberList"});
      List list = new ArrayList<>();
      return !((Object)response instanceof fh) ? (List)Defaults.client.a(response, new gv<List<MemberInfo>>() {
      }.b()) : list;
   }

   /**
    * Empty ids are skipped and each id is stored once. A non-numeric id throws
    * NumberFormatException from Long.valueOf.
    */
   public static void addMemberIds(List<MemberInfo> members) {
      for(MemberInfo member : members) {
         if(!TextUtils.isEmpty(member.getUserId()) && !IdHolder.ids.contains(Long.valueOf(member.getUserId()))) {
            IdHolder.ids.add(Long.valueOf(member.getUserId()));
         }
      }

   }

   /**
    * Returns null when the payload is an fh.
    */
   public static LawyerDirectory getAdvisoryLayerList(fi payload) {
      Logger.info(new Object[]{"getAdvisoryLayerList"});
      return !((Object)payload instanceof fh) ? Defaults.client.a(payload, LawyerDirectory.class) : null;
   }
}
