/*
 * Mutable holder for an integer id plus nullable thumbnail URL and title.
 */
package model

class Movie{
    var id:Int=0
    var thumbnailUrl:String?=null
    var title:String?=null
}
