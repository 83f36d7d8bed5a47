/*
 * Holds one food-need entry as nullable strings that all default to null, so an entry can be
 * created empty and filled field by field; id is the value sent as postid in feedback reports.
 */
package brinoria.samayalkurippu.newpart

data class FoodNeedModel(var regNo: String? = null ,
                         var institute_Name: String? = null,
                        var mobile_No: String? = null,
                        var lnad_Line: String? = null,
                        var noof_Members: String? = null,
                        var state_Name: String? = null,
                        var district_Name: String? = null,
                        var taluk_Name: String? = null,
                        var pickup: String? = null,
                        var details: String? = null,
                        var address: String? = null,
                        var id: String? = null,
                        var user_id: String? = null)
