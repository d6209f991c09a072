// Stand-in for the platform SDK's server and role report types (sign-in and billing service, not rebuilt).
package com.belsano.helper;

public enum NBServerRoleSubmitTypes {
	SELECT_SERVER, CREATE_ROLE, SELECT_ROLE, ENTER_GAME, ROLE_LEVELUP, EXIT_GAME
}
