package com.solreto.invoicecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.iteam.android.ui.TitleBar;
import com.iteam.android.utils.CustomerHttpClient;
import com.iteam.android.utils.ShaUtil;
import com.solreto.invoicecheck.android.*;
import com.solreto.invoicecheck.model.USecQuestions;
import com.solreto.invoicecheck.service.SPUserService;
import com.solreto.invoicecheck.service.UUserService;

import java.lang.reflect.Field;
import java.time.Clock;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Points;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	static final String SEED = "13800138000", NEW = "13900001111";

	@Before
	public void setUp() throws Exception {
		Screens.reset();
		ShadowToast.reset();
	}

	// ---- helpers: drive the account screens

	static Object field(Object o, String name) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (ReflectiveOperationException e) {
				// look further up
			}
		}
		throw new AssertionError(name);
	}

	static Button right(Activity a) {
		return ((TitleBar) field(a, "bl")).getRightButton();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static SPUserService stored() {
		return new SPUserService(RuntimeEnvironment.getApplication());
	}

	static <T extends Activity> T open(Class<T> cls) {
		return Screens.open(new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** The text of the next toast, plain or custom. */
	static String toast() {
		Screens.await(() -> ShadowToast.getLatestToast() != null);
		Toast t = ShadowToast.getLatestToast();
		String text = ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		return text != null ? text : Screens.show(t.getView());
	}

	/** The newest shown dialog holding view id. */
	static Dialog dialogWith(int id) {
		Screens.await(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(id) != null;
		});
		return ShadowDialog.getLatestDialog();
	}

	/** Clicks a question field and picks text from its CommunalView.typedialog. */
	static void pick(Activity a, int id, String text) {
		a.findViewById(id).performClick();
		ListView list = (ListView) dialogWith(android.R.id.list).findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.list_left)).getText().toString().equals(text)) {
				list.performItemClick(row, i, i);
			}
		}
		assertEquals(text, ((TextView) a.findViewById(id)).getText().toString());
	}

	/** Logs in through LoginActivity opened with login_check: the next screen, or null (then a toast says why). */
	static Intent login(String phone, String pwd, int check) {
		LoginActivity a = Screens.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("login_check", check));
		type(a, R.id.user_name, phone);
		type(a, R.id.user_password, pwd);
		ShadowToast.reset();
		a.findViewById(R.id.login).performClick();
		Screens.await(() -> shadowOf(a).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	/** Sends an SMS code with the screen's button; returns the code the server's gateway stand-in kept. */
	static String sms(Activity a, String phone) {
		((CheckBox) a.findViewById(R.id.security_btn)).performClick();
		assertEquals("发送成功", toast());
		return StubServer.store().find("sms", "mobile_no", phone).get("kaptcha").getAsString();
	}

	static RegisterSMSActivity registerSms(String phone, String pwd, String repeat) {
		RegisterSMSActivity a = open(RegisterSMSActivity.class);
		type(a, R.id.phone_register, phone);
		type(a, R.id.pass_register, pwd);
		type(a, R.id.repeatPass_register, repeat);
		return a;
	}

	static <T extends Activity> T withQuestions(T a, String name) {
		Screens.await(() -> field(a, name) != null && ((USecQuestions) field(a, name)).getListcode() != null);
		return a;
	}

	static JsonObject user(String phone) {
		return StubServer.store().find("users", "u_mobile_no", phone);
	}

	static boolean session() {
		return UUserService.getService().query("").isState();
	}

	// ---- one test a job

	@Test
	public void loginTakesEachRouteAndTitleBarLogoutEndsTheSession() throws Exception {
		Class<?>[] to = { MainActivity.class, MainActivity.class, MainActivity.class, MainActivity.class, UOpinionActivity.class,
				CaptureActivity.class, MainActivity.class, AddUopinionActivity.class, CheckActivity.class, SignActivity.class };
		for (int check = 0; check <= 9; check++) {
			Intent next = login(SEED, "123456", check);
			assertEquals(to[check].getName(), next.getComponent().getClassName());
			assertEquals(check <= 3 ? check : 0, next.getIntExtra("main_check", 0));
		}
		assertEquals(1, login(SEED, "123456", 4).getIntExtra("back", 0));
		assertTrue(stored().isUser() && session());

		HomeActitity home = AppStart.home(new Intent(RuntimeEnvironment.getApplication(), HomeActitity.class));
		assertEquals("注销", right(home).getText().toString());
		right(home).performClick();
		dialogWith(R.id.exit_title).findViewById(R.id.confirm).performClick();
		assertEquals("正在退出......", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.loadingmsg)).getText().toString());
		assertEquals(MainActivity.class.getName(), Screens.next(home).getComponent().getClassName());
		assertFalse(stored().isUserExist());
		assertFalse(session());
	}

	@Test
	public void leavingTheAppKeepsTheUserWhoIsLoggedInAgainSilentlyOnTheHomeScreen() throws Exception {
		login(SEED, "123456", 0);
		HomeActitity home = AppStart.home(new Intent(RuntimeEnvironment.getApplication(), HomeActitity.class));
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialogWith(R.id.exit_title).findViewById(R.id.confirm).performClick();
		assertTrue(home.isFinishing());
		assertFalse(stored().isUser());
		// a new start of the app: no session, the stored user comes back by itself
		CustomerHttpClient.close();
		HomeActitity again = AppStart.home(new Intent(RuntimeEnvironment.getApplication(), HomeActitity.class));
		Screens.await(() -> stored().isUser() && right(again).getText().toString().equals("注销"));
		assertTrue(session());
	}

	@Test
	public void registerWithSmsCodeKeepsTheUserAndReferrer() throws Exception {
		LoginActivity login = Screens.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("login_check", 1));
		login.findViewById(R.id.login_register).performClick();
		Intent next = Screens.next(login);
		assertEquals(RegisterSMSActivity.class.getName(), next.getComponent().getClassName());
		RegisterSMSActivity a = Screens.open(next);
		type(a, R.id.phone_register, NEW);
		String code = sms(a, NEW);
		type(a, R.id.security_code, code);
		type(a, R.id.pass_register, "abc123");
		type(a, R.id.repeatPass_register, "abc123");
		type(a, R.id.referrer, SEED);
		right(a).performClick();
		dialogWith(R.id.exit_close).findViewById(R.id.exit_close).performClick();
		assertEquals(1, Screens.next(a).getIntExtra("main_check", 0));
		JsonObject u = user(NEW);
		assertEquals(ShaUtil.toSha256String("abc123"), u.get("u_pwd").getAsString());
		assertEquals(SEED, u.get("u_referral").getAsString());
		assertEquals(code, u.get("kaptcha").getAsString());
		assertNull(StubServer.store().find("sms", "mobile_no", NEW));
		assertTrue(stored().isUser() && session());
	}

	@Test
	public void registerWithSecurityQuestionWhenTheServerSaysSo() throws Exception {
		StubServer.store().find("params", "p_name", "register_sms").addProperty("p_value", "false");
		LoginActivity login = open(LoginActivity.class);
		login.findViewById(R.id.login_register).performClick();
		RegisterActivity a = withQuestions(Screens.open(Screens.next(login)), "uqs");
		type(a, R.id.phone_register, NEW);
		pick(a, R.id.question_register, "您母亲的姓名是？");
		type(a, R.id.questionText_register, "李四");
		type(a, R.id.pass_register, "abc123");
		type(a, R.id.repeatPass_register, "abc123");
		right(a).performClick();
		dialogWith(R.id.exit_close).findViewById(R.id.exit_close).performClick();
		assertEquals(MainActivity.class.getName(), Screens.next(a).getComponent().getClassName());
		assertEquals("2", user(NEW).get("s_code").getAsString());
		assertEquals("李四", user(NEW).get("us_answer").getAsString());
	}

	/** The retrieve_type dialog's choice on the login screen. */
	static <T extends Activity> T retrieve(int choice) {
		LoginActivity login = open(LoginActivity.class);
		login.findViewById(R.id.retrieve_login).performClick();
		dialogWith(choice).findViewById(choice).performClick();
		return Screens.open(Screens.next(login));
	}

	static void newPasswordOnly(String pwd, String old) {
		assertNull(login(SEED, old, 0));
		assertEquals("用户名或密码错误", toast());
		assertNotNull(login(SEED, pwd, 0));
	}

	@Test
	public void forgottenPasswordBySecurityQuestion() {
		RetrievepaassActivity a = withQuestions(retrieve(R.id.security), "uq");
		type(a, R.id.mobile, SEED);
		pick(a, R.id.security, "您的出生地是？");
		type(a, R.id.security_answer, "北京");
		right(a).performClick();
		Screens.await(() -> a.findViewById(R.id.bottom).getVisibility() == View.VISIBLE);
		type(a, R.id.password, "654321");
		type(a, R.id.confirm_password, "654321");
		right(a).performClick();
		assertEquals("恭喜你修改成功", toast());
		newPasswordOnly("654321", "123456");
	}

	@Test
	public void forgottenPasswordBySmsCode() {
		RetrievepaassSMSActivity a = retrieve(R.id.sms);
		type(a, R.id.mobile, SEED);
		type(a, R.id.kaptcha, sms(a, SEED));
		right(a).performClick();
		Screens.await(() -> right(a).getText().toString().equals("提交"));
		type(a, R.id.password, "654321");
		type(a, R.id.confirm_password, "654321");
		right(a).performClick();
		assertEquals("修改密码成功", toast());
		newPasswordOnly("654321", "123456");
	}

	static PerfectActivity profile() {
		PerfectActivity a = open(PerfectActivity.class);
		Screens.await(() -> ((TextView) a.findViewById(R.id.name_perfect)).getText().toString().equals("张三"));
		return a;
	}

	static long idcardPoints() {
		return StubServer.store().table("scores").stream().filter(r -> r.get("s_type").getAsString().equals("IDCARD")).count();
	}

	@Test
	public void profileGivesPointsForTheFirstValidIdCardOnly() {
		login(SEED, "123456", 0);
		PerfectActivity a = profile();
		assertEquals(SEED, ((TextView) a.findViewById(R.id.phone_perfect)).getText().toString());
		type(a, R.id.idcard_perfect, "11010519491231002X");
		type(a, R.id.email_perfect, "zs@example.com");
		type(a, R.id.qq_perfect, "10001");
		right(a).performClick();
		assertEquals("修改信息成功,完善身份证信息获得20分", toast());
		assertFalse(a.findViewById(R.id.idcard_perfect).isEnabled());
		right(a).performClick();
		assertEquals("修改信息成功。", toast());
		assertEquals(1, idcardPoints());
		assertEquals("zs@example.com", user(SEED).get("u_email").getAsString());
		// shown again, the card can no longer be changed
		assertFalse(profile().findViewById(R.id.idcard_perfect).isEnabled());
	}

	@Test
	public void passwordChangeClearsTheStoredUserAndOpensLogin() {
		login(SEED, "123456", 0);
		PassupdateActivity a = open(PassupdateActivity.class);
		type(a, R.id.question_passupdate, "123456");
		type(a, R.id.pass_passupdate, "654321");
		type(a, R.id.repeatPass_passupdate, "654321");
		right(a).performClick();
		assertEquals(LoginActivity.class.getName(), Screens.next(a).getComponent().getClassName());
		assertFalse(stored().isUserExist());
		newPasswordOnly("654321", "123456");
	}

	@Test
	public void securityQuestionIsSetThenChanged() {
		user(SEED).remove("s_code");
		user(SEED).remove("us_answer");
		login(SEED, "123456", 0);
		SecurityActivity a = withQuestions(open(SecurityActivity.class), "uq");
		assertEquals("保存密保", right(a).getText().toString());
		type(a, R.id.password, "123456");
		pick(a, R.id.security, "您的小学校名是？");
		type(a, R.id.security_answer, "实验小学");
		right(a).performClick();
		Screens.await(a::isFinishing);
		assertEquals("3", user(SEED).get("s_code").getAsString());

		SecurityActivity b = withQuestions(open(SecurityActivity.class), "uq");
		assertEquals("重置密保", right(b).getText().toString());
		assertEquals(View.GONE, b.findViewById(R.id.password_layout).getVisibility());
		pick(b, R.id.security, "您的小学校名是？");
		type(b, R.id.security_answer, "实验小学");
		right(b).performClick();
		Screens.await(() -> right(b).getText().toString().equals("确认修改"));
		pick(b, R.id.security_new, "您母亲的姓名是？");
		type(b, R.id.security_answer_new, "王五");
		right(b).performClick();
		Screens.await(b::isFinishing);
		assertEquals("2", user(SEED).get("s_code").getAsString());
		assertEquals("王五", user(SEED).get("us_answer").getAsString());
	}

	// ---- the rules

	@Test
	public void wrongPasswordIsRefused() {
		assertNull(login(SEED, "1234567", 0));
		assertEquals("用户名或密码错误", toast());
		assertFalse(stored().isUser());
		login(SEED, "123456", 0);
		PassupdateActivity a = open(PassupdateActivity.class);
		type(a, R.id.question_passupdate, "000000");
		type(a, R.id.pass_passupdate, "654321");
		type(a, R.id.repeatPass_passupdate, "654321");
		right(a).performClick();
		assertEquals("原密码错误", toast());
		assertTrue(stored().isUser());
	}

	@Test
	public void aNumberAlreadyRegisteredIsRefused() {
		RegisterSMSActivity a = registerSms(SEED, "abc123", "abc123");
		a.findViewById(R.id.security_btn).performClick();
		assertEquals("该手机号已注册", toast());
		assertFalse(((CheckBox) a.findViewById(R.id.security_btn)).isChecked());

		StubServer.store().find("params", "p_name", "register_sms").addProperty("p_value", "false");
		RegisterActivity b = withQuestions(open(RegisterActivity.class), "uqs");
		type(b, R.id.phone_register, SEED);
		pick(b, R.id.question_register, "您的出生地是？");
		type(b, R.id.questionText_register, "上海");
		type(b, R.id.pass_register, "abc123");
		type(b, R.id.repeatPass_register, "abc123");
		right(b).performClick();
		assertEquals("该手机号已注册", toast());
		assertEquals(1, StubServer.store().table("users").size());
	}

	@Test
	public void aWrongOrExpiredSmsCodeIsRefused() {
		RegisterSMSActivity a = registerSms(NEW, "abc123", "abc123");
		String code = sms(a, NEW);
		type(a, R.id.security_code, code.equals("000000") ? "111111" : "000000");
		right(a).performClick();
		assertEquals("短信验证码错误", toast());
		type(a, R.id.security_code, code);
		Points.clock = Clock.offset(Clock.systemDefaultZone(), Duration.ofMinutes(6));
		try {
			right(a).performClick();
			assertEquals("短信验证码已过期", toast());
		} finally {
			Points.clock = Clock.systemDefaultZone();
		}
		assertNull(user(NEW));

		RetrievepaassSMSActivity b = open(RetrievepaassSMSActivity.class);
		type(b, R.id.mobile, SEED);
		type(b, R.id.kaptcha, sms(b, SEED).equals("000000") ? "111111" : "000000");
		right(b).performClick();
		assertEquals("短信验证码错误", toast());
		assertEquals(View.VISIBLE, b.findViewById(R.id.top).getVisibility());
	}

	@Test
	public void aWrongSecurityAnswerIsRefused() {
		RetrievepaassActivity a = withQuestions(open(RetrievepaassActivity.class), "uq");
		type(a, R.id.mobile, SEED);
		pick(a, R.id.security, "您的出生地是？");
		type(a, R.id.security_answer, "上海");
		right(a).performClick();
		assertEquals("密保问题或答案错误", toast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.top).getVisibility());

		login(SEED, "123456", 0);
		SecurityActivity b = withQuestions(open(SecurityActivity.class), "uq");
		Screens.await(() -> right(b).getText().toString().equals("重置密保"));
		pick(b, R.id.security, "您的出生地是？");
		type(b, R.id.security_answer, "上海");
		right(b).performClick();
		assertEquals("对不起，你填写的密保信息不正确。", toast());
		assertEquals(View.GONE, b.findViewById(R.id.bottom).getVisibility());
	}

	@Test
	public void aRepeatPasswordThatDiffersIsRefused() {
		RegisterSMSActivity a = registerSms(NEW, "abc123", "abc124");
		right(a).performClick();
		assertEquals("两次密码输入不一致!", toast());
		login(SEED, "123456", 0);
		PassupdateActivity b = open(PassupdateActivity.class);
		type(b, R.id.question_passupdate, "123456");
		type(b, R.id.pass_passupdate, "654321");
		type(b, R.id.repeatPass_passupdate, "654320");
		right(b).performClick();
		assertEquals("两次输入的密码不一致", toast());
		assertNotNull(login(SEED, "123456", 0));
	}

	@Test
	public void anInvalidIdCardOrEmailIsRefused() {
		login(SEED, "123456", 0);
		PerfectActivity a = profile();
		type(a, R.id.idcard_perfect, "110105194912310021");
		right(a).performClick();
		assertEquals("身份证无效，不是合法的身份证号码", toast());
		type(a, R.id.idcard_perfect, "");
		type(a, R.id.email_perfect, "zs@example");
		right(a).performClick();
		assertEquals("邮箱格式错误,请重新输入", toast());
		assertEquals(0, idcardPoints());
	}

	@Test
	public void questionPickersOpenedOfflineLoadTheQuestionsOnATap() throws Exception {
		RegisterActivity register = Screens.offline(() -> open(RegisterActivity.class));
		register.findViewById(R.id.question_register).performClick();
		Dialog loading = ShadowDialog.getLatestDialog();
		withQuestions(register, "uqs");
		Screens.await(() -> !loading.isShowing());
		pick(register, R.id.question_register, "您的出生地是？");
		RetrievepaassActivity retrieve = Screens.offline(() -> open(RetrievepaassActivity.class));
		retrieve.findViewById(R.id.security).performClick();
		pick(withQuestions(retrieve, "uq"), R.id.security, "您的出生地是？");
		login(SEED, "123456", 0);
		SecurityActivity security = Screens.offline(() -> open(SecurityActivity.class));
		security.findViewById(R.id.security_new).performClick();
		pick(withQuestions(security, "uq"), R.id.security_new, "您的出生地是？");
	}

	@Test
	public void idCardCheckHandsOnTheServersAnswer() {
		StubServer.nextReply = "{\"handleResp\":114,\"state\":1,\"info\":\"\",\"data\":{}}";
		assertTrue(UUserService.getService().getCard("1").isState());
	}

	@Test
	public void callsThatNeedASessionFailWithoutOne() throws Exception {
		login(SEED, "123456", 0);
		StubServer.reset(); // the server forgets its sessions; the app still holds its user
		assertTrue(stored().isUser());
		open(PerfectActivity.class);
		assertEquals("用户登录过期", toast());
		SecurityActivity a = withQuestions(open(SecurityActivity.class), "uq");
		assertEquals("保存密保", right(a).getText().toString());
		type(a, R.id.password, "123456");
		pick(a, R.id.security, "您的出生地是？");
		type(a, R.id.security_answer, "北京");
		right(a).performClick();
		assertEquals("用户登录过期", toast());
		assertEquals(0, idcardPoints());
	}
}
