package com.sydalia.portal.shared.general;

import com.liferay.portal.kernel.util.WebKeys;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import javax.portlet.PortletRequest;

/**
 * The portal's user of a request; a guest when the portal gives none.
 */
public class User {

	private com.liferay.portal.model.User user;

	public User(PortletRequest request) {
		user = (com.liferay.portal.model.User) request.getAttribute(WebKeys.USER);
	}

	/**
	 * @return the user groups of the user, empty for a guest
	 */
	public List getGroupList() {
		try {
			return new ArrayList(user.getUserGroups());
		} catch (Exception e) {
			return new ArrayList();
		}
	}

	/**
	 * @return the user's time zone, the server's for a guest
	 */
	public TimeZone getTimeZone() {
		return user == null ? TimeZone.getDefault() : user.getTimeZone();
	}
}
