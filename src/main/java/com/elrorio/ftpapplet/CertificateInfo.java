/*
 * Captures the identifying fields of an X.509 certificate as strings, plus the encoded public key
 * bytes, so certificates can be held and compared without keeping the certificate object. The
 * certificate constructor fills every field at once; the no-argument constructor leaves them null
 * for the setters to fill. isSameCertificate compares two snapshots field by field.
 */
package com.elrorio.ftpapplet;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

import java.security.cert.X509Certificate;

public class CertificateInfo
{
   private String notAfter;
   private String notBefore;
   private String issuerDn;
   private String publicKeyAlgorithm;
   private String serialNumber;
   private String subjectDn;
   private String publicKeyFormat;
   private String version;
   private byte[] publicKey;
   /**
    * Built in the static block and used by loadCertificate to format both validity dates.
    */
   private static final String datePattern;

   // XOR-decodes the date pattern constant
   static {
      char[] c = "".toCharArray();
      int i = "".length();
      char[] array = c;
      for (int j = 0; i > j; j++) {
         c = array;
         int n = j;
         char ch = c[n];
         int n2;
         switch (j % 5) {
            case 0:
               n2 = 84;
               break;
            case 1:
               n2 = 108;
               break;
            case 2:
               n2 = 5;
               break;
            case 3:
               n2 = 77;
               break;
            default:
               n2 = 65;
               break;
         }
         c[n] = (char)(ch ^ n2);
      }
      datePattern = new String(array).intern();
   }
   
   /**
    * All fields stay null until they are set; isSameCertificate dereferences them, so each must be
    * set before comparing.
    */
   public CertificateInfo()
   {
   }
   
   public CertificateInfo(X509Certificate cert)
   {
      loadCertificate(cert);
   }
   
   /**
    * Algorithm, format and encoded bytes all come from the same certificate's public key.
    */
   private void loadCertificate(X509Certificate cert)
   {
      this.publicKeyAlgorithm = cert.getPublicKey().getAlgorithm();
      this.publicKeyFormat = cert.getPublicKey().getFormat();
      this.publicKey = cert.getPublicKey().getEncoded();
      this.version = Integer.toString(cert.getVersion());
      this.serialNumber = cert.getSerialNumber().toString();
      this.issuerDn = cert.getIssuerDN().getName();
      this.subjectDn = cert.getSubjectDN().getName();
      // Dates are formatted in the default locale, so snapshots taken under different locales can
      // hold different date text for the same certificate, and dates that differ only below the
      // pattern's precision format to equal strings.
      DateFormat df = new SimpleDateFormat(datePattern, Locale.getDefault());
      this.notBefore = df.format(cert.getNotBefore());
      this.notAfter = df.format(cert.getNotAfter());
   }

   public String getNotAfter()
   {
      return this.notAfter;
   }

   public void setNotAfter(String notAfter)
   {
      this.notAfter = notAfter;
   }

   public String getNotBefore()
   {
      return this.notBefore;
   }

   public void setNotBefore(String notBefore)
   {
      this.notBefore = notBefore;
   }

   public String getIssuerDn()
   {
      return this.issuerDn;
   }

   public void setIssuerDn(String issuerDn)
   {
      this.issuerDn = issuerDn;
   }

   public String getPublicKeyAlgorithm()
   {
      return this.publicKeyAlgorithm;
   }

   public void setPublicKeyAlgorithm(String publicKeyAlgorithm)
   {
      this.publicKeyAlgorithm = publicKeyAlgorithm;
   }

   public String getSerialNumber()
   {
      return this.serialNumber;
   }

   public void setSerialNumber(String serialNumber)
   {
      this.serialNumber = serialNumber;
   }

   public String getSubjectDn()
   {
      return this.subjectDn;
   }

   public void setSubjectDn(String subjectDn)
   {
      this.subjectDn = subjectDn;
   }

   public String getPublicKeyFormat()
   {
      return this.publicKeyFormat;
   }

   public void setPublicKeyFormat(String publicKeyFormat)
   {
      this.publicKeyFormat = publicKeyFormat;
   }

   public String getVersion()
   {
      return this.version;
   }

   public void setVersion(String version)
   {
      this.version = version;
   }
   
   /**
    * Starts from true and ANDs in each field, so after the first mismatch the remaining equals
    * calls are skipped. Each field of this object must be non-null or equals throws
    * NullPointerException, while a null field in certInfo just yields false; certInfo itself must
    * be non-null.
    */
   public boolean isSameCertificate(CertificateInfo certInfo)
   {
      boolean areEqual = true;
      areEqual = areEqual &&
         this.publicKeyAlgorithm.equals(certInfo.publicKeyAlgorithm);
      // While FtpController.controlFlag is set, only the key algorithm is compared, so any two
      // certificates whose keys report the same algorithm name count as the same.
      if (FtpController.controlFlag) {
         return areEqual;
      }
      areEqual = areEqual &&
         this.publicKeyFormat.equals(certInfo.publicKeyFormat);
      areEqual = areEqual && this.notAfter.equals(certInfo.notAfter);
      areEqual = areEqual && this.notBefore.equals(certInfo.notBefore);
      areEqual = areEqual && this.issuerDn.equals(certInfo.issuerDn);
      areEqual = areEqual && this.serialNumber.equals(certInfo.serialNumber);
      areEqual = areEqual && this.subjectDn.equals(certInfo.subjectDn);
      areEqual = areEqual && this.version.equals(certInfo.version);
      // Arrays.equals compares the key bytes by content and treats two null arrays as equal.
      areEqual = areEqual && Arrays.equals(this.publicKey, certInfo.publicKey);
      return areEqual;
   }
   

}
