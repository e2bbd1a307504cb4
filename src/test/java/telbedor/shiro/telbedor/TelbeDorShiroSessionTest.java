/*
 * Tests that the session manager hands out one session wrapper per Shiro session, and that the
 * wrapper forwards its calls to whichever Shiro subject is bound to the current thread. setUp
 * loads an inline ini realm, logs ann in, binds her to the thread and fetches her wrapper. Each
 * test then checks one facet: caching and deletion, attributes, locale, roles, permissions or
 * session facts. unbind clears the thread binding so the next test starts with no subject.
 */
package telbedor.shiro.telbedor;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.config.Ini;
import org.apache.shiro.mgt.DefaultSecurityManager;
import org.apache.shiro.realm.text.IniRealm;
import org.apache.shiro.session.InvalidSessionException;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.xmeta.ActionContext;
import org.xmeta.util.UtilResource;

public class TelbeDorShiroSessionTest {
	/**
	 * Fetched from getInstance; the caching tests rely on this one instance keeping the wrapper
	 * for each Shiro session between get calls.
	 */
	TelbeDorShiroSessionManager manager = TelbeDorShiroSessionManager.getInstance();
	Subject ann;
	TelbeDorShiroSession session;

	@Before
	public void setUp() {
		Ini ini = new Ini();
		// ann has roles admin and user, while bob has only user; admin grants doc:* and user
		// grants report:read, so ann may do doc:delete but not report:write.
		ini.load("[users]\nann=pw,admin,user\nbob=pw,user\n[roles]\nadmin=doc:*\nuser=report:read");
		SecurityUtils.setSecurityManager(new DefaultSecurityManager(new IniRealm(ini)));
		ann = logIn("ann");
		session = get();
	}

	@After
	public void unbind() {
		// Clears every resource bound to this thread, including the subject, so one test's login
		// cannot leak into the next.
		ThreadContext.remove();
	}

	static Subject logIn(String user) {
		// The builder uses the security manager set in setUp; binding the subject afterwards makes
		// it the one SecurityUtils.getSubject returns on this thread.
		Subject subject = new Subject.Builder().buildSubject();
		subject.login(new UsernamePasswordToken(user, "pw", "localhost"));
		ThreadContext.bind(subject);
		return subject;
	}

	TelbeDorShiroSession get() {
		return (TelbeDorShiroSession) manager.get(new ActionContext());
	}

	static Session shiroSession() {
		return SecurityUtils.getSubject().getSession();
	}

	@Test
	public void getKeepsOneWrapperPerShiroSession() {
		UtilResource resource = new UtilResource();
		session.setLocale(Locale.FRENCH);
		session.setI18nResource(resource);
		// The same Shiro session yields the same wrapper, so the locale and resource set above
		// survive later get calls; logging bob in opens a new Shiro session and so a new wrapper.
		assertSame(session, get());
		assertEquals(Locale.FRENCH, get().getLocale());
		assertSame(resource, get().getI18nResource());
		logIn("bob");
		assertNotSame(session, get());
	}

	@Test
	public void deleteReturnsStoredWrapperOrNull() {
		assertSame(session, manager.delete(new ActionContext()));
		// Once the wrapper has been removed, a second delete finds nothing and returns null, and
		// the next get builds a fresh wrapper.
		assertNull(manager.delete(new ActionContext()));
		assertNotSame(session, get());
	}

	@Test
	public void acceptsAnyContext() {
		assertTrue(manager.accept(new ActionContext()));
	}

	@Test
	public void attributesLandInShiroSession() {
		session.setAttribute("a", 1);
		assertEquals(1, shiroSession().getAttribute("a"));
		assertEquals(1, session.getAttribute("a"));
		assertTrue(session.getAttributeKeys().contains("a"));
		assertEquals(1, session.removeAttribute("a"));
		assertNull(shiroSession().getAttribute("a"));
	}

	@Test
	public void localeFallsBackToDefault() {
		assertEquals(Locale.getDefault(), session.getLocale());
		session.setLocale(Locale.GERMAN);
		assertEquals(Locale.GERMAN, session.getLocale());
		session.setLocale(null);
		assertEquals(Locale.getDefault(), session.getLocale());
	}

	@Test
	public void roles() {
		assertTrue(session.hasRole("admin"));
		assertFalse(session.hasRole("guest"));
		assertTrue(session.hasAllRoles(Arrays.asList("admin", "user")));
		assertFalse(session.hasAllRoles(Arrays.asList("admin", "guest")));
		// Results follow the input order: guest false, admin true, user true.
		assertArrayEquals(new boolean[] { false, true, true }, session.hasRoles(Arrays.asList("guest", "admin", "user")));
	}

	@Test
	public void permissions() {
		assertTrue(session.isPermitted("doc:delete"));
		assertFalse(session.isPermitted("report:write"));
		assertArrayEquals(new boolean[] { false, true }, session.isPermitted("report:write", "doc:x"));
		// doc:x:1 is implied by the doc:* wildcard, while no role grants mail:send.
		assertArrayEquals(new boolean[] { true, false, true }, session.isPermitted(Arrays.asList("report:read", "mail:send", "doc:x:1")));
		assertTrue(session.isPermittedAll("doc:a", "report:read"));
		assertFalse(session.isPermittedAll("doc:a", "mail:send"));
		assertTrue(session.isPermittedAll(Arrays.asList("doc:a", "report:read")));
		assertFalse(session.isPermittedAll(Arrays.asList("mail:send", "doc:a")));
	}

	@Test
	public void principal() {
		assertEquals("ann", session.getPrincipal());
	}

	@Test
	public void sessionFacts() throws InterruptedException {
		assertEquals(shiroSession().getId(), session.getId());
		assertFalse(session.getStartTimestamp().after(new Date()));
		Date accessed = session.getLastAccessTime();
		// The short sleep lets touch record a later millisecond, so the after check cannot fail on
		// equal timestamps.
		Thread.sleep(5);
		session.touch();
		assertTrue(session.getLastAccessTime().after(accessed));
		session.setTimeout(1234);
		assertEquals(1234, session.getTimeout());
		assertEquals("localhost", session.getHost());
	}

	@Test
	public void stopEndsShiroSession() {
		Session stopped = shiroSession();
		session.stop();
		assertThrows(InvalidSessionException.class, stopped::touch);
	}

	@Test
	public void sourceIsRawShiroSession() {
		assertSame(shiroSession(), session.getSource());
	}

	@Test
	public void answersForSubjectBoundAtCallTime() {
		logIn("bob");
		// The wrapper was made for ann but answers for the subject bound now: with bob bound,
		// admin is false, and rebinding ann restores it.
		assertFalse(session.hasRole("admin"));
		assertEquals("bob", session.getPrincipal());
		ThreadContext.bind(ann);
		assertTrue(session.hasRole("admin"));
	}
}
