/*
 * Hands out one TelbeDorShiroSession per Shiro session, stored as an attribute of that session
 * under a fixed key, so repeated get calls for the same subject return the same wrapper with its
 * locale and i18n resource. The ActionContext arguments are not used; the subject always comes
 * from SecurityUtils.
 */
package telbedor.shiro.telbedor;

import org.apache.shiro.SecurityUtils;
import org.xmeta.ActionContext;
import org.xmeta.ui.session.Session;
import org.xmeta.ui.session.SessionManager;

public class TelbeDorShiroSessionManager extends SessionManager{
	private static final String KEY = "__telbedor_session__";
	private static final TelbeDorShiroSessionManager instance = new TelbeDorShiroSessionManager();
	
	public static TelbeDorShiroSessionManager getInstance(){
		return instance;
	}
	
	public Session get(ActionContext actionContext) {
		org.apache.shiro.session.Session session = SecurityUtils.getSubject().getSession();
		// Any other type stored under KEY would make this cast throw ClassCastException.
		TelbeDorShiroSession telbedorSession = (TelbeDorShiroSession) session.getAttribute(KEY);
		// Created lazily on first access and stored, so later calls reuse it.
		if(telbedorSession == null){
			telbedorSession = new TelbeDorShiroSession();
			session.setAttribute(KEY, telbedorSession);
		}
		
		return telbedorSession;
	}

	public Session delete(ActionContext actionContext) {
		org.apache.shiro.session.Session session = SecurityUtils.getSubject().getSession();
		TelbeDorShiroSession telbedorSession = (TelbeDorShiroSession) session.getAttribute(KEY);
		
		// Clears the entry so the next get builds a fresh wrapper; returns the previous one, or
		// null if get was never called.
		session.setAttribute(KEY, null);
		return telbedorSession;
	}

	/**
	 * Accepts every context, so this manager handles all requests offered to it.
	 */
	public boolean accept(ActionContext actionContext) {
		return true;
	}
}
