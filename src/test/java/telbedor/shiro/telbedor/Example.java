package telbedor.shiro.telbedor;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.mgt.DefaultSecurityManager;
import org.apache.shiro.realm.text.IniRealm;
import org.xmeta.ActionContext;
import org.xmeta.ui.session.SessionManager;

/**
 * Does the org.xmeta host's part: logs a user in from a Shiro ini file and reaches the session.
 * Arguments: ini path, user name, password, then any names to check as roles and permissions.
 */
public class Example {
	public static void main(String[] args) {
		SecurityUtils.setSecurityManager(new DefaultSecurityManager(new IniRealm(args[0])));
		SecurityUtils.getSubject().login(new UsernamePasswordToken(args[1], args[2], "localhost"));
		SessionManager manager = TelbeDorShiroSessionManager.getInstance();
		ActionContext actionContext = new ActionContext();
		System.out.println("accept: " + manager.accept(actionContext));
		TelbeDorShiroSession session = (TelbeDorShiroSession) manager.get(actionContext);
		System.out.println("principal: " + session.getPrincipal());
		System.out.println("session: " + session.getId() + ", host: " + session.getHost());
		System.out.println("locale: " + session.getLocale());
		for (int i = 3; i < args.length; i++) {
			System.out.println(args[i] + ": hasRole " + session.hasRole(args[i]) + ", isPermitted " + session.isPermitted(args[i]));
		}
		session.setAttribute("greeting", "hello");
		System.out.println("attribute greeting: " + session.getAttribute("greeting"));
		System.out.println("delete returns the stored session: " + (manager.delete(actionContext) == session));
	}
}
