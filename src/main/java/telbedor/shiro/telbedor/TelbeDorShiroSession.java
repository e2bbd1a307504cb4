/*
 * Adapts the xmeta UI session interface onto Apache Shiro. Each attribute, timing and lifecycle
 * call looks up the current subject's Shiro session through SecurityUtils at call time rather than
 * holding a reference, so the result depends on whichever subject is bound to the calling thread.
 * Role and permission checks likewise go straight to the current subject. Only the locale and the
 * i18n resource are kept on this object itself.
 */
package telbedor.shiro.telbedor;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.shiro.SecurityUtils;
import org.xmeta.ui.session.Session;
import org.xmeta.util.UtilResource;

public class TelbeDorShiroSession implements Session {
	/**
	 * Null until setLocale is called, in which case getLocale falls back to the JVM default
	 * locale.
	 */
	Locale locale;
	UtilResource utilResource;

	@Override
	public Object getAttribute(Object name) {
		// The Shiro session is fetched afresh on every call, so values come from the subject bound
		// to the current thread, not from the one present when this wrapper was created.
		org.apache.shiro.session.Session session = SecurityUtils.getSubject().getSession();
		return session.getAttribute(name);
	}

	@Override
	public void setAttribute(Object name, Object value) {
		org.apache.shiro.session.Session session = SecurityUtils.getSubject().getSession();
		session.setAttribute(name, value);
	}

	@Override
	public Object removeAttribute(Object key) {
		org.apache.shiro.session.Session session = SecurityUtils.getSubject().getSession();
		return session.removeAttribute(key);
	}

	public Locale getLocale() {
		if(this.locale == null){
			return Locale.getDefault();
		}
		return this.locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public boolean hasRole(String role) {
		return SecurityUtils.getSubject().hasRole(role);
	}

	public boolean hasAllRoles(Collection<String> roleIdentifiers) {
		return SecurityUtils.getSubject().hasAllRoles(roleIdentifiers);
	}

	/**
	 * Returns one flag per role, in the same order as the list.
	 */
	public boolean[] hasRoles(List<String> roleIdentifiers)  {
		return  SecurityUtils.getSubject().hasRoles(roleIdentifiers);
	}
	
	public boolean[] isPermitted(String... permissions) {
		return SecurityUtils.getSubject().isPermitted(permissions);
	}
	
	public boolean[] isPermitted(List<String> permissions) {
		// Copies the list into an array so Shiro's array overload can be used; flag i of the
		// result answers permissions.get(i), so ["a:read","b:write"] yields a two-element boolean
		// array.
		String[] ps = new String[permissions.size()];
		for(int i=0; i<permissions.size(); i++){
			ps[i] = permissions.get(i);
		}
		return SecurityUtils.getSubject().isPermitted(ps);
	}

	public boolean isPermittedAll(String... permissions) {
		return SecurityUtils.getSubject().isPermittedAll(permissions);
	}
	
	public boolean isPermittedAll(Collection<String> permissions) {
		// Collection has no index access, so a manual counter fills the array in iteration order.
		String[] ps = new String[permissions.size()];
		int i =0;
		for(String p : permissions){
			ps[i] = p;
			i++;
		}
		return SecurityUtils.getSubject().isPermittedAll(ps);
	}

	public boolean isPermitted(String permission) {
		return SecurityUtils.getSubject().isPermitted(permission);
	}

	public UtilResource getI18nResource(){
		return this.utilResource;
	}
	
	public void setI18nResource(UtilResource utilResource){
		this.utilResource = utilResource;
	}
	
	@SuppressWarnings("unchecked")
	public <T> T getPrincipal() {
		return (T) SecurityUtils.getSubject().getPrincipal();
	}
	
	@Override
	public Serializable getId() {
		return SecurityUtils.getSubject().getSession().getId();
	}

	@Override
	public Date getStartTimestamp() {
		return SecurityUtils.getSubject().getSession().getStartTimestamp();
	}

	@Override
	public Date getLastAccessTime() {
		return SecurityUtils.getSubject().getSession().getLastAccessTime();
	}

	@Override
	public long getTimeout() {
		return SecurityUtils.getSubject().getSession().getTimeout();
	}

	@Override
	public void setTimeout(long maxIdleTimeInMillis) {
		SecurityUtils.getSubject().getSession().setTimeout(maxIdleTimeInMillis);
	}

	@Override
	public String getHost() {
		return SecurityUtils.getSubject().getSession().getHost();
	}

	@Override
	public void touch() {
		SecurityUtils.getSubject().getSession().touch();
	}

	@Override
	public void stop() {
		// Stops the underlying Shiro session of the current subject, not just this wrapper.
		SecurityUtils.getSubject().getSession().stop();
	}

	@Override
	public Collection<Object> getAttributeKeys() {
		return SecurityUtils.getSubject().getSession().getAttributeKeys();
	}

	@SuppressWarnings("unchecked")
	public <S> S getSource() {
		return (S) SecurityUtils.getSubject().getSession();
	}
}
