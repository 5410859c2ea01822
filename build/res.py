import glob,os,re,subprocess as sp,zipfile
B=os.getcwd();T=B+'/target';C=T+'/classes';G=T+'/generated-sources/r';F=T+'/flat'
A2='/usr/lib/android-sdk/build-tools/debian/aapt2';P='com.bluechip.screen.distance';M=B+'/src/main/AndroidManifest.xml'
for d in(C,F,G):os.makedirs(d,exist_ok=True)
def comp(res,out):
 if not os.path.exists(out):sp.run([A2,'compile','--dir',res,'-o',out],check=True)
libs={};R=[]
for a in sorted(glob.glob(T+'/aars/*.aar')):
 n=os.path.basename(a)[:-4];d=T+'/aar/'+n
 if not os.path.isdir(d):
  zipfile.ZipFile(a).extractall(d)
  for j in glob.glob(d+'/classes.jar')+glob.glob(d+'/libs/*.jar'):zipfile.ZipFile(j).extractall(C)
 if os.path.isdir(d+'/res') and os.listdir(d+'/res'):comp(d+'/res',F+'/'+n+'.zip');R+=['-R',F+'/'+n+'.zip']
 if os.path.exists(d+'/R.txt'):
  k=re.search(r'package="([^"]+)"',open(d+'/AndroidManifest.xml').read())[1]
  libs.setdefault(k,set()).update(tuple(l.split()[1:3]) for l in open(d+'/R.txt') if l.strip())
if os.path.exists(F+'/app.zip'):os.remove(F+'/app.zip')
comp(B+'/src/main/res',F+'/app.zip')
old=open(T+'/R.txt').read() if os.path.exists(T+'/R.txt') else ''
sp.run([A2,'link','--auto-add-overlay',*R,'-R',F+'/app.zip','--manifest',M,'-I','/usr/share/android-framework-res/framework-res.apk','-o',T+'/resources.ap_','--java',G,'--custom-package',P,'--output-text-symbols',T+'/R.txt'],check=True)
txt=open(T+'/R.txt').read()
if txt!=old or not os.path.exists(C+'/'+P.replace('.','/')+'/R.class'):
 fin={}
 for l in txt.splitlines():
  t,y,n=l.split(' ',3)[:3];v=l.split(' ',3)[3];fin[(y,n)]=(t,v)
 for k,names in libs.items():
  if k==P:continue
  cl={}
  for y,n in names:
   if (y,n) in fin:t,v=fin[(y,n)];cl.setdefault(y,[]).append('public static final %s %s=%s;'%(t,n,v.replace('{','new int[]{') if t=='int[]' else v))
  p=G+'/'+k.replace('.','/');os.makedirs(p,exist_ok=True)
  open(p+'/R.java','w').write('package %s;public final class R{%s}'%(k,''.join('public static final class %s{%s}'%(y,'\n'.join(f)) for y,f in cl.items())))
 sp.run(['javac','-nowarn','--release','17','-d',C]+glob.glob(G+'/**/R.java',recursive=True),check=True)
tc=T+'/test-classes/com/android/tools';os.makedirs(tc,exist_ok=True)
open(tc+'/test_config.properties','w').write('android_merged_manifest=%s\nandroid_resource_apk=%s/resources.ap_\nandroid_custom_package=%s\n'%(M,T,P))
