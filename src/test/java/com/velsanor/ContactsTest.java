/*
 * Tests LPContactManagerRN: reading the phone's contacts grouped into sections, searching,
 * blocking, deleting and emptying the cloud phone book. One cloud server serves the whole class.
 * Each test signs in as a new account with a random userId and a fresh token, then installs a
 * contacts provider holding three contacts. The app reports each contact id as the provider id
 * followed by ANDROID_ID, and the setup builds the same ids to compare against. blockStates()
 * flattens an answer into contactId:isBlock strings in section order.
 */
package com.velsanor;

import static org.junit.Assert.assertEquals;

import android.provider.Settings;

import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.velsanor.example.Cloud;
import com.velsanor.example.ContactsProvider;
import com.velsanor.example.JsSide;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import standin.StandIns;

/** Job 16 (contacts): the phone's contacts into the local database with their cloud block state, search, block, delete. */
public class ContactsTest extends JsSide {
    private static final String IP = "127.0.0.70";
    private String zhang, anna, li;

    @BeforeClass
    public static void cloud() throws Exception {
        StandIns.cloud(IP, Cloud.DEFAULT_USER, "Hall");
    }

    /** A signed-in phone of an account of its own, with three contacts. */
    @Before
    public void phone() {
        // A random userId gives each test its own account on the shared server.
        AuthorizationManager.userId = "amzn1.account.CONTACTS" + UUID.randomUUID();
        AuthorizationManager.accessToken = AuthorizationManager.freshToken();
        Cloud.use(IP);
        Cloud.keepSignIn();
        ContactsProvider.install(app);
        // the app's contact ids: the provider's id and the phone's ANDROID_ID
        String androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Numbers come as number/label strings; the label may be left out, as in the third
        // contact.
        zhang = ContactsProvider.add(app, "伟", "张", "138 0013 8000/mobile", "010-6234-5678/work") + androidId;
        anna = ContactsProvider.add(app, "Anna", "Smith", "+44 7700 900123/mobile", "020 7946 0000/home") + androidId;
        li = ContactsProvider.add(app, "娜", "李", "139-1234-5678") + androidId;
    }

    @After
    public void forget() {
        Cloud.reset();
    }

    private JSONArray contacts() throws Exception {
        return new JSONArray(String.valueOf(call("LPContactManagerRN", "LPGetContacts")[0]));
    }

    private JSONArray search(String input) throws Exception {
        return new JSONArray(String.valueOf(call("LPContactManagerRN", "LPSearchContacts", input)[0]));
    }

    private Object block(String contactId, int isBlock) throws Exception {
        return call("LPContactManagerRN", "LPUpdateContact", new JSONObject().put("contactId", contactId).put("isBlock", isBlock))[0];
    }

    /** contactId:isBlock of each contact in the answer's sections, in order. */
    private static List<String> blockStates(JSONArray sections) throws Exception {
        List<String> states = new ArrayList<>();
        for (int i = 0; i < sections.length(); i++) {
            // Each section carries its index letter and a data array of contacts.
            JSONArray data = sections.getJSONObject(i).getJSONArray("data");
            for (int j = 0; j < data.length(); j++) {
                states.add(data.getJSONObject(j).getString("contactId") + ":" + data.getJSONObject(j).getInt("isBlock"));
            }
        }
        return states;
    }

    @Test
    public void phoneContactsComeGroupedByPinyinWithTheirCloudBlockState() throws Exception {
        // the account's other phone blocked Li Na
        Cloud.post(IP, "/phonebook/contactInfo/update", AuthorizationManager.accessToken,
                "{\"contactInfos\":[{\"contactId\":\"" + li + "\",\"isBlock\":1}]}");
        // The three sections are a, l and z, ordered by letter. Chinese names are placed by their
        // pinyin.
        JSONArray sections = contacts();
        assertEquals(3, sections.length());
        assertEquals("a", sections.getJSONObject(0).getString("index"));
        assertEquals("l", sections.getJSONObject(1).getString("index"));
        JSONObject zhangWei = sections.getJSONObject(2).getJSONArray("data").getJSONObject(0);
        assertEquals("z", sections.getJSONObject(2).getString("index"));
        assertEquals("张伟", zhangWei.getString("displayName"));
        assertEquals("zhangwei", zhangWei.getString("pinyinName"));
        // Separators are stripped from numbers, so "138 0013 8000" becomes 13800138000 and
        // "010-6234-5678" becomes 01062345678. Labels become a fieldType and a capitalised
        // fieldName.
        assertEquals("[{\"fieldType\":1,\"fieldName\":\"Mobile\",\"fieldValue\":\"13800138000\"},"
                + "{\"fieldType\":2,\"fieldName\":\"Work\",\"fieldValue\":\"01062345678\"}]", zhangWei.getJSONArray("contactFields").toString());
        // li's block set on the server reads back as 1; the others read 0.
        assertEquals(List.of(anna + ":0", li + ":1", zhang + ":0"), blockStates(sections));
    }

    @Test
    public void contactOutsideAToZComesUnderHash() throws Exception {
        // A name starting with É, which is outside a to z, is put in a '#' section, which comes
        // last.
        String emile = ContactsProvider.add(app, "Émile", "Zola", "06 12 34 56 78/mobile")
                + Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        JSONArray sections = contacts();
        JSONObject hash = sections.getJSONObject(sections.length() - 1);
        assertEquals("#", hash.getString("index"));
        assertEquals(List.of(emile + ":0"), blockStates(new JSONArray().put(hash)));
    }

    @Test
    public void searchFindsByDigitsNameAndPinyin() throws Exception {
        // Each search test reads the contacts first, so the local database holds them before
        // searching.
        contacts();
        // Digits match inside a stripped number, since 0013 occurs in 13800138000. Latin names,
        // Chinese characters and pinyin also match.
        assertEquals(List.of(zhang + ":0"), blockStates(search("0013")));
        assertEquals(List.of(anna + ":0"), blockStates(search("Smith")));
        assertEquals(List.of(li + ":0"), blockStates(search("李")));
        assertEquals(List.of(zhang + ":0"), blockStates(search("zhang")));
    }

    @Test
    public void searchWithNoMatchAnswersAnEmptySection() throws Exception {
        contacts();
        // With no match the answer is still one section, indexed "search", with empty data.
        assertEquals("[{\"index\":\"search\",\"data\":[]}]", search("wang").toString());
        assertEquals("[{\"index\":\"search\",\"data\":[]}]", search("555").toString());
    }

    @Test
    public void blockedContactIsKeptByTheCloud() throws Exception {
        contacts();
        assertEquals(0, block(anna, 1));
        assertEquals(List.of(anna + ":1"), blockStates(search("anna")));
        // The cloud's blocked list is read directly to show that the block was stored on the
        // server.
        String blocked = Cloud.post(IP, "/phonebook/contactInfo/list", AuthorizationManager.accessToken, "{\"pageNo\":1,\"pageSize\":10,\"isBlock\":1}");
        assertEquals(anna, new JSONObject(blocked).getJSONObject("result").getJSONArray("resultList").getJSONObject(0).getString("contactId"));
        assertEquals(List.of(anna + ":1", li + ":0", zhang + ":0"), blockStates(contacts()));
    }

    @Test
    public void deletedContactLeavesTheCloudAndASecondDeleteIsRefused() throws Exception {
        contacts();
        assertEquals(0, block(zhang, 1));
        JSONArray which = new JSONArray().put(new JSONObject().put("contactId", zhang));
        assertEquals(0, call("LPContactManagerRN", "LPDeleteContacts", which)[0]);
        // After the delete, zhang still comes from the phone but reads back unblocked.
        assertEquals(List.of(anna + ":0", li + ":0", zhang + ":0"), blockStates(contacts()));
        // Deleting an id that was already deleted answers 1.
        assertEquals(1, call("LPContactManagerRN", "LPDeleteContacts", which)[0]);
    }

    @Test
    public void emptyingTheCloudPhoneBookUnblocksEveryone() throws Exception {
        contacts();
        assertEquals(0, block(zhang, 1));
        assertEquals(0, block(li, 1));
        assertEquals(List.of(anna + ":0", li + ":1", zhang + ":1"), blockStates(contacts()));
        // Emptying the cloud phone book resets every block state to 0 on the next read.
        assertEquals(0, call("LPContactManagerRN", "LPEmptyCloudContacts")[0]);
        assertEquals(List.of(anna + ":0", li + ":0", zhang + ":0"), blockStates(contacts()));
    }
}
