/*
 * UserManager implements it: get reads stored preferences, getCheckStatus lists the status rows
 * for a login, and login activates it.
 */
package com.calvetro.users;

import com.calvetro.commons.model.ServiceStatus;
import com.calvetro.commons.model.UserLoginInfo;

import java.io.IOException;
import java.util.List;

public interface IUsersService {

	String get(String key, String defaultValue);

	List<ServiceStatus> getCheckStatus(UserLoginInfo userLogin);

	void login(UserLoginInfo userLogin) throws IOException;

}
