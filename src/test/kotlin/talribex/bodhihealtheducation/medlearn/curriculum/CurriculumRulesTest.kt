/*
 * Checks the address rules used by the curriculum screens: S3 address parsing and presigning in
 * both the video and PDF screens, Vimeo address trimming, and region-name lookup.
 */
package talribex.bodhihealtheducation.medlearn.curriculum

import com.amazonaws.regions.Regions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import talribex.bodhihealtheducation.medlearn.AWS.AWSKeys
import talribex.bodhihealtheducation.medlearn.activity.PdfViewerActivity
import talribex.bodhihealtheducation.medlearn.activity.VideoStreamActivity
import talribex.bodhihealtheducation.medlearn.utils.Tools

@RunWith(RobolectricTestRunner::class)
class CurriculumRulesTest {
    @Test
    fun s3AddressesGiveBucketRegionAndPresignedAddressInBothScreens() {
        // The activities are only constructed, not set up, so getSignedUrlFromS3 is called without
        // any lifecycle. The same cases run through both screens' copies.
        val screens = listOf<(String) -> String>(
            Robolectric.buildActivity(VideoStreamActivity::class.java).get()::getSignedUrlFromS3,
            Robolectric.buildActivity(PdfViewerActivity::class.java).get()::getSignedUrlFromS3)
        // Each case lists the input address, the bucket it should yield (bucket plus folder), the
        // region name, and the prefix of the signed address. For example, the path-style address
        // ending in &forcedownload=1 yields bucket mybucket/notes and signs
        // mybucket.s3.ap-south-1.amazonaws.com/notes/notes.pdf with the suffix dropped. The dash
        // forms s3-eu-west-1 and s3-us-west-2 must give the same results as the dotted forms.
        val cases = listOf(
            listOf("https://mybucket.s3.ap-south-1.amazonaws.com/videos/clip.mp4", "mybucket/videos", "ap-south-1",
                "https://mybucket.s3.ap-south-1.amazonaws.com/videos/clip.mp4?"),
            listOf("https://s3.ap-south-1.amazonaws.com/mybucket/notes/notes.pdf&forcedownload=1", "mybucket/notes", "ap-south-1",
                "https://mybucket.s3.ap-south-1.amazonaws.com/notes/notes.pdf?"),
            listOf("https://s3-eu-west-1.amazonaws.com/docs/notes.pdf", "docs", "eu-west-1", "https://docs.s3.eu-west-1.amazonaws.com/notes.pdf?"),
            listOf("https://media.s3-us-west-2.amazonaws.com/clip.mp4", "media", "us-west-2", "https://media.s3.us-west-2.amazonaws.com/clip.mp4?"))
        for (sign in screens) for ((url, bucket, region, address) in cases) {
            val signed = sign(url)
            // Signing stores the parsed bucket and region in AWSKeys, so these shared values are
            // checked after each call rather than read from the result.
            assertEquals(bucket to Regions.fromName(region), AWSKeys.BUCKET_NAME to AWSKeys.MY_REGION)
            assertTrue(signed, signed.startsWith(address) && "X-Amz-Signature=" in signed)
        }
    }

    @Test
    fun vimeoAddressAndRegionRules() {
        // Everything from "::" onward is removed. An address without the separator comes back
        // unchanged.
        assertEquals("https://player.vimeo.com/video/76979871", Tools.getVimeoUrl("https://player.vimeo.com/video/76979871::12345"))
        assertEquals("https://youtu.be/abc", Tools.getVimeoUrl("https://youtu.be/abc"))
        // Every listed name must map to the Regions value of the same name. An unknown name such
        // as mars-north-1 falls back to DEFAULT_REGION.
        listOf("us-west-1", "us-west-2", "eu-central-1", "cn-north-1", "sa-east-1", "eu-west-1", "eu-west-2", "eu-west-3",
            "ap-southeast-1", "ap-southeast-2", "ca-central-1", "us-gov-west-1", "ap-south-1", "us-east-1", "us-east-2",
            "ap-northeast-1", "ap-northeast-2", "cn-northwest-1").forEach { assertEquals(it, Regions.fromName(it), Tools.getRegion(it)) }
        assertEquals(Regions.DEFAULT_REGION, Tools.getRegion("mars-north-1"))
    }
}
