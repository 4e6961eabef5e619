/*
 * Signs a link to one S3 object, valid for one hour, with the credentials, bucket path and region
 * held in AWSKeys.
 */
package talribex.bodhihealtheducation.medlearn.AWS

import android.content.Context
import android.net.Uri

import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.regions.Region
import com.amazonaws.services.s3.AmazonS3Client

import java.util.Date

object S3Utils {
    private const val EXPIRY_MILLIS = 60 * 60 * 1000L

    fun generates3ShareUrl(context: Context, url: String, region: String): String {
        // BUCKET_NAME may carry a folder after the bucket: "/media/my%20clips/" trims to
        // "media/my%20clips", giving bucket "media" and folder "my clips", so clip.mp4 becomes key
        // "my clips/clip.mp4".
        val bucketPath = AWSKeys.BUCKET_NAME.trim('/')
        val bucket = bucketPath.substringBefore('/')
        val folder = Uri.decode(bucketPath.substringAfter('/', ""))
        val name = Uri.parse(url).lastPathSegment.orEmpty()
        val key = if (folder.isEmpty()) name else "$folder/$name"
        val s3 = AmazonS3Client(
            BasicAWSCredentials(AWSKeys.ACCESS_KEY, AWSKeys.SECRET_KEY),
            Region.getRegion(AWSKeys.MY_REGION)
        )
        return s3.generatePresignedUrl(bucket, key, Date(System.currentTimeMillis() + EXPIRY_MILLIS))
            .toString().replace(" ", "%20")
    }
}
