/*
 * A response that adds no fields of its own beyond its BaseResponse supertype.
 */
package com.calmevel.morecore.network.response

class GeneralResponse : BaseResponse() {

}
