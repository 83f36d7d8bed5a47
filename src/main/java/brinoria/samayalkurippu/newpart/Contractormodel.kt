package brinoria.samayalkurippu.newpart

/**
 * One contractor entry of view_contractor. Every field is a nullable String defaulting to null, so
 * an ad placeholder row can set company_name alone.
 */
class Contractormodel {
    var id: String? = null
    var name: String? = null
    var phone: String? = null
    var company_name: String? = null
    var experience: String? = null
    var special: String? = null
    var max_person: String? = null
    var food_for: String? = null
    var state: String? = null
    var district: String? = null
    var taluk: String? = null
    var user_id: String? = null
    var address: String? = null
    var details: String? = null
}
