/*
 * A database-specific lookup that returns a map of latest versions for the given config entries
 * and form data, and exposes its request/response log.
 */
package com.brivibex.utils.config.latest_versions;

import com.brivibex.api_req_res.GetAPIReqRes;
import com.brivibex.utils.config.ConfigData;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public interface GetLatestVersions extends GetAPIReqRes {

	Map<Integer, Integer> getLatestVersions(Connection connection, List<Integer> config, ConfigData configData) throws SQLException;
	
}
