/*
 * Holds temporary access credentials, their expiration, a session name, and the storage area,
 * bucket and directory names, all as nullable strings.
 */
package com.calmevel.morecore.network.response

class STSResponse : BaseResponse() {
  var access_key_id: String? = null
  var access_key_secret: String? = null
  var expiration: String? = null
  var security_token: String? = null
  var session_name: String? = null
  var oss_area: String? = null
  var oss_bucket_name: String? = null
  var oss_dir_name: String? = null
}
