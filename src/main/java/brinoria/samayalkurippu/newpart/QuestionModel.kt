package brinoria.samayalkurippu.newpart

/**
 * Every field is a nullable String and stays null until assigned.
 */
class QuestionModel {
    var id: String? = null
    var question: String? = null
    var cdate: String? = null
    var username: String? = null
    var user_id: String? = null
    var ans_count: String? = null
    var question_image: String? = null
}
