#!/bin/sh
# Makes the R classes and the resource apk with Debian's aapt: unpacks the AARs that Maven copied
# to target/aars, puts their classes on the classpath (target/classes) and their res/ into aapt.
# Argument: framework-res.apk for aapt's -I.
set -e
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/generated-sources/r
res="" packages="com.example.webelinxgallerylib:com.zallalin.application.basemodule:com.library.ads"
for aar in $t/aars/*.aar; do
  d=${aar%.aar}
  [ -d "$d" ] || unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qqo "$d/classes.jar" -d $t/classes
  for jar in "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -qqo "$jar" -d $t/classes; done
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    # aapt v1 rejects <id name="..."/>
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' {} +
    res="$res -S $d/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    case "$p" in
      # the first commit holds these R classes, with their numeric ids
      androidx.lifecycle.runtime|androidx.lifecycle.viewmodel.savedstate|androidx.savedstate.ktx) ;;
      *) packages="$packages:$p" ;;
    esac
  fi
done
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res $res -A src/main/assets -I "$1" --extra-packages "$packages" -F $t/resources.ap_
