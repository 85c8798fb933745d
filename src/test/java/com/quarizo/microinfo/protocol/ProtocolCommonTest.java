/*
 * Robolectric tests that call the ProtocolCommon singleton directly, with the server started
 * before each test and DataCache cleared so no cached state carries over. Calls that need a user
 * go through login, which stores the returned user in DataCache.user. Login must therefore come
 * before those calls, and each later login replaces the user the calls act as.
 */
package com.quarizo.microinfo.protocol;

import static org.junit.Assert.*;

import com.quarizo.microinfo.TestSupport;
import com.quarizo.microinfo.cache.DataCache;
import com.quarizo.microinfo.entity.PostEntity;
import com.quarizo.microinfo.entity.PrivateLetterEntity;
import com.quarizo.microinfo.entity.StocksForSbEntity;
import com.quarizo.microinfo.entity.UserEntity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.quarizo.microinfo.TestSupport;

/** The server calls as the app makes them, against the stand-in server (stubs/server) on 127.0.0.1:80. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolCommonTest {
	private final ProtocolCommon pc = ProtocolCommon.getInstance();

	@Before
	public void start() throws Exception {
		TestSupport.startServer();
		DataCache.getInstance().clear();
	}

	@After
	public void stop() {
		TestSupport.stopServer();
	}

	/** Logs in as LoginActivity does and keeps the user, so later calls carry its authkey. */
	private UserEntity login(String email, String password) {
		// user is set to null before the call, so a failed login leaves no earlier user in the
		// cache.
		DataCache.getInstance().user = null;
		UserEntity u = new UserEntity();
		u.setEmail(email);
		u.setPassword(password);
		u = pc.loginProtocal(u);
		DataCache.getInstance().user = u;
		return u;
	}

	@Test
	public void loginGivesTheUserOrNullForAWrongPassword() {
		UserEntity u = login("alice@example.com", "alice123");
		assertEquals(1, u.getId().intValue());
		assertEquals(1, u.getActive());
		assertEquals("alice", u.getNickname());
		assertNotNull(u.getAuthkey());
		// A wrong password gives null rather than throwing.
		assertNull(login("alice@example.com", "nope"));
		assertTrue(DataCache.getInstance().lastHttpState); // "wrong password", not "no network"
	}

	@Test
	public void registeredUserLogsInNotActivated() throws Exception {
		// Registering with 1003 and an email must return status 200 and the new id in data, and
		// that user logs in with active 0. Then 1003 and 1004 sent with the id both succeed, and
		// registering the same email again gives 40201.
		JSONObject r = pc.userRegister("1003", null, "new@example.com", "pw1");
		assertEquals(200, r.getInt("statusCode"));
		UserEntity u = login("new@example.com", "pw1");
		assertEquals(r.getInt("data"), u.getId().intValue());
		assertEquals(0, u.getActive());
		assertEquals(200, pc.userRegister("1003", u.getId().toString(), null, "pw1").getInt("statusCode"));
		assertEquals(200, pc.userRegister("1004", u.getId().toString(), null, null).getInt("statusCode"));
		assertEquals(40201, pc.userRegister("1003", null, "new@example.com", "pw2").getInt("statusCode"));
	}

	@Test
	public void postsPageOnTheHomeTimelineByMoreAndRefresh() throws Exception {
		login("alice@example.com", "alice123");
		PostEntity post = new PostEntity();
		// Sixteen posts are sent, and a page holds 15 with the newest first. The first page
		// therefore runs from 第16条 down to 第2条.
		for (int i = 1; i <= 16; i++) {
			post.setMessage("第" + i + "条");
			assertEquals("success", pc.sendBlog(post, null).getString("result"));
		}
		LinkedList<PostEntity> top = pc.myHome(null, null, "1", "0");
		assertEquals(15, top.size());
		assertEquals("第16条", top.getFirst().getMessage());
		assertEquals("第2条", top.getLast().getMessage());
		// Asking for more from 第2条's id must start with 第1条 and continue with older posts, so ids
		// fall along the list.
		LinkedList<PostEntity> more = pc.myHome(null, null, "1", top.getLast().getId().toString());
		assertEquals("第1条", more.getFirst().getMessage());
		assertTrue(more.get(1).getId() < more.getFirst().getId());
		// Refresh mode "0" from top.get(2), which is 第14条, must return only the two newer posts.
		LinkedList<PostEntity> newer = pc.myHome(null, null, "0", top.get(2).getId().toString());
		assertEquals(2, newer.size());
		assertEquals("第15条", newer.getFirst().getMessage()); // oldest first: the app puts each on top
		assertEquals("第16条", newer.getLast().getMessage());
	}

	@Test
	public void uploadedImageIsAttachedToAPost() throws Exception {
		login("bob@example.com", "bob123");
		File f = File.createTempFile("shot", ".jpg");
		// A tiny file that begins with the JPEG start bytes.
		Files.write(f.toPath(), new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2 });
		// The path uploadImage returns is attached by sendBlog and must come back from getPicURL
		// as ifImageFilename.
		String path = pc.uploadImage("3001", f.getPath(), f.getName());
		assertNotNull(path);
		PostEntity post = new PostEntity();
		post.setMessage("分享图片");
		int id = pc.sendBlog(post, path).getInt("resultId");
		assertTrue(pc.getBlogById(String.valueOf(id)).isAttachments());
		assertEquals(path, pc.getPicURL(String.valueOf(id)).getString("ifImageFilename"));
	}

	@Test
	public void addedStockShowsInUserInfoUntilDeleted() throws Exception {
		UserEntity u = login("alice@example.com", "alice123");
		// Adding the same code twice must fail the second time. The id from the first add is what
		// deleteStock takes.
		JSONObject r = pc.addStock("600702");
		assertTrue(r.getBoolean("result"));
		assertFalse(pc.addStock("600702").getBoolean("result"));
		// addUserInfo must give three lists, with the followed stocks at index 1.
		List<ArrayList<Object>> info = pc.addUserInfo(u.getId().toString());
		assertEquals(3, info.size());
		assertTrue(codes(info.get(1)).contains("600702"));
		assertTrue(pc.deleteStock(String.valueOf(r.getInt("id"))).getBoolean("result"));
		assertFalse(codes(new ArrayList<Object>(pc.myAttentionStock(u.getId().toString()))).contains("600702"));
	}

	private static List<String> codes(List<Object> stocks) {
		List<String> out = new ArrayList<String>();
		// Each element is cast to StocksForSbEntity, so any other element type throws
		// ClassCastException.
		for (Object s : stocks) {
			out.add(((StocksForSbEntity) s).getStockCode());
		}
		return out;
	}

	@Test
	public void letterShowsInBothLetterListsAndFlagsTheReceiver() throws Exception {
		login("bob@example.com", "bob123");
		// Letters are addressed by nickname, so an unknown name fails.
		assertTrue(pc.sendMessage("carol", "周五见").getBoolean("result"));
		assertFalse(pc.sendMessage("nobody", "x").getBoolean("result"));
		login("carol@example.com", "carol123");
		// Carol's flag at index 3 of getSysMsg is set until her letter list is read with 2001, and
		// is clear afterwards.
		assertTrue(pc.getSysMsg()[3]);
		List<PrivateLetterEntity> list = pc.myAllPrivateLette(3, null, null, "2001");
		assertEquals("周五见", list.get(0).getMessage());
		assertEquals(2, list.get(0).getFormUserId());
		assertFalse(pc.getSysMsg()[3]);
		// Asking with 2002 and user id 2 gives the conversation of two letters, with the new one
		// first.
		List<PrivateLetterEntity> talk = pc.myAllPrivateLette(3, "2", null, "2002");
		assertEquals(2, talk.size());
		assertEquals("周五见", talk.get(0).getMessage());
	}

	@Test
	public void deviceSignKeepsItsAccountAndKeyOverARestart() throws Exception {
		// The same device id must map to the same account, and a different id to a different
		// account.
		UserEntity d = pc.miLogin("000000000000000");
		assertEquals(d.getId(), pc.miLogin("000000000000000").getId());
		assertNotEquals(d.getId(), pc.miLogin("358240051111110").getId());
		// startServer is called again partway through the test. The device user kept from before
		// must still get its 2 categories with its stored id and key.
		TestSupport.startServer();
		DataCache.getInstance().user = d; // as MiLoginManager does from the saved userId and authkey
		assertEquals(2, pc.getMyCategorys().size());
	}
}
