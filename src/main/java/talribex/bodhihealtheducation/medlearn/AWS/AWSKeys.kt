/*
 * Mutable S3 credentials, bucket path and region that S3Utils reads on every call.
 */
package talribex.bodhihealtheducation.medlearn.AWS

import com.amazonaws.regions.Regions

object AWSKeys {
    var ACCESS_KEY = ""
    var SECRET_KEY = ""
    var BUCKET_NAME: String = ""
    var MY_REGION: Regions = Regions.DEFAULT_REGION
}
